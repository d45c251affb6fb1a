/*
 * Binds the views that MainActivity declares with @BindView: it looks each one up by id under a
 * source view and assigns it straight to the activity's package-visible fields. unbind clears
 * those fields again. Every lookup is required, so a missing id or a view of the wrong type makes
 * construction fail, which means the activity's layout must already be set.
 */
package com.quavidex.uzao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavidex.uzao.R;
import com.quavidex.uzao.widget.NoScrollViewPager;

/**
 * MainActivity绑定
 *
 */
public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Uses the window's decor view as the search root, so any view in the activity's layout
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", NoScrollViewPager.class);
        target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'mRadioGroup'", RadioGroup.class);
        target.rbMusic = Utils.findRequiredViewAsType(source, R.id.rb_music, "field 'rbMusic'", RadioButton.class);
        target.rbColourful = Utils.findRequiredViewAsType(source, R.id.rb_colourful, "field 'rbColourful'", RadioButton.class);
        target.rbMode = Utils.findRequiredViewAsType(source, R.id.rb_mode, "field 'rbMode'", RadioButton.class);
        target.rbSetting = Utils.findRequiredViewAsType(source, R.id.rb_setting, "field 'rbSetting'", RadioButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // target is the only record that binding is active. After the first unbind it is null, so
        // a second call throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to its views.
        target.mContainer = null;
        target.mRadioGroup = null;
        target.rbMusic = null;
        target.rbColourful = null;
        target.rbMode = null;
        target.rbSetting = null;
    }
}
