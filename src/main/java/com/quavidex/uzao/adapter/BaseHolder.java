/*
 * Binds each subclass holder's annotated fields to views inside the given row.
 */
package com.quavidex.uzao.adapter;

import android.view.View;

import butterknife.ButterKnife;

public abstract class BaseHolder {
    public BaseHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
