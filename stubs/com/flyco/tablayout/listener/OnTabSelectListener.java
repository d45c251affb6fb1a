/*
 * Part of a small stand-in for the FlycoTabLayout library, written for this project: told when
 * the user taps a tab of CommonTabLayout.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    /** A tab that was not selected has been tapped and is now the selected one. */
    void onTabSelect(int position);

    /** The tab that is already selected has been tapped again. */
    void onTabReselect(int position);
}
