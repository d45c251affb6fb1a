/*
 * Connects a StrobeAdapter.ColorfulHolder to its item view. The constructor looks up the image,
 * the name label and the selection layout by id, and loads the strobeName string array from the
 * view's resources. unbind later releases the three view references, and it can run only once per
 * binding.
 */
package com.quavidex.uzao.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavidex.uzao.R;

public class StrobeAdapter$ColorfulHolder_ViewBinding implements Unbinder {
  private StrobeAdapter.ColorfulHolder target;

  @UiThread
  public StrobeAdapter$ColorfulHolder_ViewBinding(StrobeAdapter.ColorfulHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the inflated view or is not of the
    // given class, so a layout mismatch fails here rather than later with a null field.
    target.imgColorful = Utils.findRequiredViewAsType(source, R.id.img_colorful, "field 'imgColorful'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name_color, "field 'tvName'", TextView.class);
    target.mOpenLine = Utils.findRequiredViewAsType(source, R.id.open_line, "field 'mOpenLine'", RelativeLayout.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    target.colorName = res.getStringArray(R.array.strobeName);
  }

  @Override
  @CallSuper
  public void unbind() {
    StrobeAdapter.ColorfulHolder target = this.target;
    // target is cleared before the fields are nulled, so a second unbind call reaches this check
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgColorful = null;
    target.tvName = null;
    target.mOpenLine = null;
  }
}
