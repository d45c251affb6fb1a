/*
 * Connects a SettingFragment to the views of its layout root and removes those links again later.
 * The constructor looks up each required view by id and stores it in a fragment field. It also
 * gives six views a click listener, and every listener forwards to the fragment's single
 * onViewClicked. unbind undoes this by clearing those fields and the six listeners, and it may be
 * called only once, after the constructor.
 */
package com.quavidex.uzao.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.baselibrary.widget.SwitchView;
import com.quavidex.uzao.R;

/**
 * Holds the fragment only between construction and unbind, and unbind uses the null target to
 * detect a second call.
 */
public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  /**
   * These six fields keep the views that were given click listeners, so that unbind can detach
   * those listeners later.
   */
  private View view2131296595;

  private View view2131296484;

  private View view2131296480;

  private View view2131296483;

  private View view2131296481;

  private View view2131296479;

  @UiThread
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is absent from source or the view has a different
    // type, and the quoted text names the field in that failure message.
    target.mConnectSwitch = Utils.findRequiredViewAsType(source, R.id.sv_switch, "field 'mConnectSwitch'", SwitchView.class);
    target.mDisconnectSwitch = Utils.findRequiredViewAsType(source, R.id.sv_disconnect_switch, "field 'mDisconnectSwitch'", SwitchView.class);
    target.mRandom = Utils.findRequiredViewAsType(source, R.id.tv_random, "field 'mRandom'", TextView.class);
    target.mImgRandom = Utils.findRequiredViewAsType(source, R.id.img_random, "field 'mImgRandom'", ImageView.class);
    target.mColorful = Utils.findRequiredViewAsType(source, R.id.tv_colorful, "field 'mColorful'", TextView.class);
    target.mImgColorful = Utils.findRequiredViewAsType(source, R.id.img_colorful, "field 'mImgColorful'", ImageView.class);
    target.mPhoneSwitch = Utils.findRequiredViewAsType(source, R.id.sv_phone_switch, "field 'mPhoneSwitch'", SwitchView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mStatus'", TextView.class);
    target.mVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersion'", TextView.class);
    target.mNo = Utils.findRequiredViewAsType(source, R.id.tv_no, "field 'mNo'", TextView.class);
    // user_agreement both fills a field and gets a listener, so it is found once with
    // findRequiredView and then cast, and the same reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.user_agreement, "field 'mUserAgreement' and method 'onViewClicked'");
    target.mUserAgreement = Utils.castView(view, R.id.user_agreement, "field 'mUserAgreement'", TextView.class);
    view2131296595 = view;
    // DebouncingOnClickListener ignores clicks that follow another too closely, and since all six
    // listeners call the same onViewClicked, the fragment must tell the views apart by the View
    // argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mImgNo = Utils.findRequiredViewAsType(source, R.id.img_no, "field 'mImgNo'", ImageView.class);
    // The rl_ rows only need click handling, so the fragment gets no field for them and only this
    // binding keeps the reference.
    view = Utils.findRequiredView(source, R.id.rl_random, "method 'onViewClicked'");
    view2131296484 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_colorful, "method 'onViewClicked'");
    view2131296480 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_no, "method 'onViewClicked'");
    view2131296483 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_device_connect, "method 'onViewClicked'");
    view2131296481 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_about, "method 'onViewClicked'");
    view2131296479 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    // target is nulled right after this check, so calling unbind twice fails here instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's view fields lets the views be released even while the fragment
    // object stays alive.
    target.mConnectSwitch = null;
    target.mDisconnectSwitch = null;
    target.mRandom = null;
    target.mImgRandom = null;
    target.mColorful = null;
    target.mImgColorful = null;
    target.mPhoneSwitch = null;
    target.mStatus = null;
    target.mVersion = null;
    target.mNo = null;
    target.mUserAgreement = null;
    target.mImgNo = null;

    // Removing each listener stops these views from calling back into the fragment once the
    // binding is gone.
    view2131296595.setOnClickListener(null);
    view2131296595 = null;
    view2131296484.setOnClickListener(null);
    view2131296484 = null;
    view2131296480.setOnClickListener(null);
    view2131296480 = null;
    view2131296483.setOnClickListener(null);
    view2131296483 = null;
    view2131296481.setOnClickListener(null);
    view2131296481 = null;
    view2131296479.setOnClickListener(null);
    view2131296479 = null;
  }
}
