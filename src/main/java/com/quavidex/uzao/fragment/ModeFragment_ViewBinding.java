/*
 * Binds ModeFragment's ten view fields to views in its layout and clears them again. The
 * constructor looks up each id in source and casts the view to the field's type. A missing view or
 * wrong type ends in an exception naming the field, so the layout must contain all ten ids. unbind
 * nulls every field and the stored target, and a second call throws IllegalStateException.
 */
package com.quavidex.uzao.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavidex.baselibrary.widget.CustomSeekBar;
import com.quavidex.uzao.R;
import com.flyco.tablayout.CommonTabLayout;

public class ModeFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null afterwards marks the bindings as released.
   */
  private ModeFragment target;

  @UiThread
  public ModeFragment_ViewBinding(ModeFragment target, View source) {
    this.target = target;

    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'mGridView'", GridView.class);
    target.mGridViewStrobe = Utils.findRequiredViewAsType(source, R.id.gridView_strobe, "field 'mGridViewStrobe'", GridView.class);
    target.mGridViewCool = Utils.findRequiredViewAsType(source, R.id.gridView_cool, "field 'mGridViewCool'", GridView.class);
    target.mTabMode = Utils.findRequiredViewAsType(source, R.id.tab_mode, "field 'mTabMode'", CommonTabLayout.class);
    target.linearLayoutGridViewStrode = Utils.findRequiredViewAsType(source, R.id.LinLayout_gridViewStrode, "field 'linearLayoutGridViewStrode'", LinearLayout.class);
    target.linearLayoutGridView = Utils.findRequiredViewAsType(source, R.id.LinLayout_gridView, "field 'linearLayoutGridView'", LinearLayout.class);
    target.linearLayoutGridViewCool = Utils.findRequiredViewAsType(source, R.id.LinLayout_gridViewCool, "field 'linearLayoutGridViewCool'", LinearLayout.class);
    target.mSeekBarSpeed = Utils.findRequiredViewAsType(source, R.id.seekBar_speed, "field 'mSeekBarSpeed'", CustomSeekBar.class);
    target.mSeekBarFlashSpeed = Utils.findRequiredViewAsType(source, R.id.seekBar_flashspeed, "field 'mSeekBarFlashSpeed'", CustomSeekBar.class);
    target.linSpeed = Utils.findRequiredViewAsType(source, R.id.lin_speed, "field 'linSpeed'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated unbind fails at the check above.
    this.target = null;

    target.mGridView = null;
    target.mGridViewStrobe = null;
    target.mGridViewCool = null;
    target.mTabMode = null;
    target.linearLayoutGridViewStrode = null;
    target.linearLayoutGridView = null;
    target.linearLayoutGridViewCool = null;
    target.mSeekBarSpeed = null;
    target.mSeekBarFlashSpeed = null;
    target.linSpeed = null;
  }
}
