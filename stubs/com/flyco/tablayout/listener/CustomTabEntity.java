/*
 * Part of a small stand-in for the FlycoTabLayout library, written for this project: the data of
 * one tab of CommonTabLayout. An icon id of 0 means the tab has no icon.
 */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
