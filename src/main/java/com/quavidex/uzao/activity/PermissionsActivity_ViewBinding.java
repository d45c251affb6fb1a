/*
 * Binds PermissionsActivity's agreement text view by id and connects both consent buttons to its
 * onClick through debouncing listeners. The button views are kept so unbind can clear their
 * listeners, and unbind clears the text field as well. Lookups are required, so a missing or
 * wrongly typed view makes construction fail, and a second unbind throws.
 */
package com.quavidex.uzao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.uzao.R;

/**
 * PermissionsActivity绑定
 *
 */
public class PermissionsActivity_ViewBinding implements Unbinder {
    private PermissionsActivity target;

    private View view2131296319;
    private View view2131296315;

    @UiThread
    public PermissionsActivity_ViewBinding(PermissionsActivity target) {
        // The decor view is used as the search root, so it covers the whole window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PermissionsActivity_ViewBinding(final PermissionsActivity target, View source) {
        this.target = target;

        View view;
        target.mUserAgreementTip = Utils.findRequiredViewAsType(source, R.id.user_agreement, "field 'mUserAgreementTip'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_unconfirm, "method 'onClick'");
        view2131296319 = view;
        // Debounced so a rapid double tap cannot run the handler twice, which for confirm would
        // start the next screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
        view2131296315 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PermissionsActivity target = this.target;
        // target doubles as the bound flag: it is null once unbind has run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUserAgreementTip = null;

        // Detaching the listeners means the buttons no longer reference the activity.
        view2131296319.setOnClickListener(null);
        view2131296319 = null;
        view2131296315.setOnClickListener(null);
        view2131296315 = null;
    }
}
