/*
 * Binds SpeedActivity through ButterKnife: the constructor finds the switch and two clickable
 * views under the source view, sending clicks on both to the same onClick, and unbind detaches
 * them again.
 */
package com.quavidex.uzao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.baselibrary.widget.SwitchView;
import com.quavidex.uzao.R;

public class SpeedActivity_ViewBinding implements Unbinder {
  private SpeedActivity target;

  private View view7f0800d2;

  private View view7f08022c;

  @UiThread
  public SpeedActivity_ViewBinding(SpeedActivity target) {
    // Without an explicit source the lookup runs over the window's decor view, so the content view
    // must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SpeedActivity_ViewBinding(final SpeedActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails, naming the quoted field in its message, if the id is absent or
    // the view has another type.
    target.mFlashSwitch = Utils.findRequiredViewAsType(source, R.id.sv_flash_switch, "field 'mFlashSwitch'", SwitchView.class);
    view = Utils.findRequiredView(source, R.id.LL_back, "method 'onClick'");
    view7f0800d2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_close_music, "method 'onClick'");
    view7f08022c = view;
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
    SpeedActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call; clearing it also stops
    // the binding from holding the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlashSwitch = null;

    view7f0800d2.setOnClickListener(null);
    view7f0800d2 = null;
    view7f08022c.setOnClickListener(null);
    view7f08022c = null;
  }
}
