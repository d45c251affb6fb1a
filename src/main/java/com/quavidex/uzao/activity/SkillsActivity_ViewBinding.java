/*
 * Wires SkillsActivity's layout into its fields through ButterKnife: the constructor finds the web
 * view, loading frame and home view under a source view and routes home clicks to target.onClick,
 * while unbind undoes each step.
 */
package com.quavidex.uzao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.uzao.R;

public class SkillsActivity_ViewBinding implements Unbinder {
  private SkillsActivity target;

  private View view7f08022a;

  @UiThread
  public SkillsActivity_ViewBinding(SkillsActivity target) {
    // With no source given, lookups search the whole window's decor view, so the activity's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SkillsActivity_ViewBinding(final SkillsActivity target, View source) {
    this.target = target;

    View view;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv_skills, "field 'mWebView'", WebView.class);
    target.layLoading = Utils.findRequiredViewAsType(source, R.id.lay_loading, "field 'layLoading'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.home, "method 'onClick'");
    view7f08022a = view;
    // The debouncing listener filters rapid repeat taps before calling onClick; view7f08022a keeps
    // the view only so unbind can detach the listener.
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
    SkillsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.layLoading = null;

    view7f08022a.setOnClickListener(null);
    view7f08022a = null;
  }
}
