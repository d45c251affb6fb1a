/*
 * Fills ColorfulHolder through ButterKnife: the constructor finds the image, the name text and the
 * highlight layout under the row view and loads colorName from resources. unbind clears the three
 * view fields.
 */
package com.quavidex.uzao.adapter;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavidex.uzao.R;

public class ColorfulAdapter$ColorfulHolder_ViewBinding implements Unbinder {
  private ColorfulAdapter.ColorfulHolder target;

  @UiThread
  public ColorfulAdapter$ColorfulHolder_ViewBinding(ColorfulAdapter.ColorfulHolder target,
      View source) {
    this.target = target;

    target.imgColorful = Utils.findRequiredViewAsType(source, R.id.img_colorful, "field 'imgColorful'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name_color, "field 'tvName'", TextView.class);
    target.mOpenLine = Utils.findRequiredViewAsType(source, R.id.open_line, "field 'mOpenLine'", RelativeLayout.class);

    Context context = source.getContext();
    // The names are read from the row view's context resources, once per holder.
    target.colorName = context.getResources().getStringArray(R.array.colorName);
  }

  @Override
  @CallSuper
  public void unbind() {
    ColorfulAdapter.ColorfulHolder target = this.target;
    // Calling unbind twice throws; colorName stays set, as only the view fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgColorful = null;
    target.tvName = null;
    target.mOpenLine = null;
  }
}
