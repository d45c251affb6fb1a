/*
 * Binds ConnectDeviceActivity's layout views to its fields and routes clicks on btn_sure and home
 * to its onClick, and unbind reverses this. The constructor looks up each required view in source,
 * and the description strings name the field or method in the error Utils raises for a missing
 * view. Click listeners are DebouncingOnClickListener instances, and the two clickable views are
 * kept in fields so that unbind can detach them.
 */
package com.quavidex.uzao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.uzao.R;
import com.quavidex.uzao.widget.ListViewScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class ConnectDeviceActivity_ViewBinding implements Unbinder {
  private ConnectDeviceActivity target;

  /**
   * The btn_sure view, kept so unbind can remove its listener.
   */
  private View view2131296318;
  /**
   * The home view, kept for the same reason; it has no matching field in the activity.
   */
  private View view2131296381;

  @UiThread
  public ConnectDeviceActivity_ViewBinding(ConnectDeviceActivity target) {
    // With no explicit source, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectDeviceActivity_ViewBinding(final ConnectDeviceActivity target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_device, "field 'mListView'", ListViewScrollView.class);
    target.mTvEmpty = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mTvEmpty'", TextView.class);
    target.mPullToRefreshScrollView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_scrollview, "field 'mPullToRefreshScrollView'", PullToRefreshScrollView.class);
    target.mIvScanLoading = Utils.findRequiredViewAsType(source, R.id.iv_scan_loading, "field 'mIvScanLoading'", ImageView.class);
    // Found once as a plain View, then cast for the field and reused to attach the listener.
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'mBtnConnectDevice' and method 'onClick'");
    target.mBtnConnectDevice = Utils.castView(view, R.id.btn_sure, "field 'mBtnConnectDevice'", Button.class);
    view2131296318 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.home, "method 'onClick'");
    view2131296381 = view;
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
    ConnectDeviceActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mTvEmpty = null;
    target.mPullToRefreshScrollView = null;
    target.mIvScanLoading = null;
    target.mBtnConnectDevice = null;

    // Detaching listeners drops their references to target.
    view2131296318.setOnClickListener(null);
    view2131296318 = null;
    view2131296381.setOnClickListener(null);
    view2131296381 = null;
  }
}
