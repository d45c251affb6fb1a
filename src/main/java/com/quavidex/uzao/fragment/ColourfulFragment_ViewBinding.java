/*
 * ButterKnife binder for ColourfulFragment: the constructor looks up each view in the inflated
 * layout by id and assigns it to the fragment's field, then loads the colors integer array from
 * resources. findRequiredViewAsType fails immediately if a view is missing or has another type,
 * naming the field in its message. unbind clears the view fields so that the fragment no longer
 * holds the layout. mColors is not cleared, because it is plain data rather than a view. A binder
 * can be unbound only once: it forgets its target on the first call and throws
 * IllegalStateException on any later call.
 */
package com.quavidex.uzao.fragment;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavidex.baselibrary.widget.CustomSeekBar;
import com.quavidex.baselibrary.widget.HSVColorPickerView;
import com.quavidex.uzao.R;
import com.quavidex.uzao.widget.ColorSelect;
import com.quavidex.uzao.widget.VerticalScrollView;

public class ColourfulFragment_ViewBinding implements Unbinder {
  private ColourfulFragment target;

  @UiThread
  public ColourfulFragment_ViewBinding(ColourfulFragment target, View source) {
    this.target = target;

    target.mColorPickerDisk = Utils.findRequiredViewAsType(source, R.id.colorPickerDisk, "field 'mColorPickerDisk'", HSVColorPickerView.class);
    target.mCbPower = Utils.findRequiredViewAsType(source, R.id.cb_power, "field 'mCbPower'", CheckBox.class);
    target.mColorSelect = Utils.findRequiredViewAsType(source, R.id.color_select, "field 'mColorSelect'", ColorSelect.class);
    target.mCbPowerRe = Utils.findRequiredViewAsType(source, R.id.cb_power_re, "field 'mCbPowerRe'", CheckBox.class);
    target.mImgPickerColor = Utils.findRequiredViewAsType(source, R.id.img_picker_color, "field 'mImgPickerColor'", ImageView.class);
    target.mBgColor = Utils.findRequiredViewAsType(source, R.id.bg, "field 'mBgColor'", ImageView.class);
    target.mSeekBarBrightness = Utils.findRequiredViewAsType(source, R.id.seekBar_brightness, "field 'mSeekBarBrightness'", CustomSeekBar.class);
    target.mVerticalScrollView = Utils.findRequiredViewAsType(source, R.id.vertical_scroll_view, "field 'mVerticalScrollView'", VerticalScrollView.class);
    target.mCoverBg = Utils.findRequiredViewAsType(source, R.id.cover_bg, "field 'mCoverBg'", TextView.class);

    Context context = source.getContext();
    target.mColors = context.getResources().getIntArray(R.array.colors);
  }

  @Override
  @CallSuper
  public void unbind() {
    ColourfulFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind call throws instead of clearing
    // the fields again.
    this.target = null;

    target.mColorPickerDisk = null;
    target.mCbPower = null;
    target.mColorSelect = null;
    target.mCbPowerRe = null;
    target.mImgPickerColor = null;
    target.mBgColor = null;
    target.mSeekBarBrightness = null;
    target.mVerticalScrollView = null;
    target.mCoverBg = null;
  }
}
