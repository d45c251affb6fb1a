/*
 * Wires a colour cell's image, name text and highlight container to their layout ids, and loads
 * the cell name array from resources. Unbind clears only the three views.
 */
package com.quavidex.uzao.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavidex.uzao.R;

public class HorseAdapter$ColorfulHolder_ViewBinding implements Unbinder {
    private HorseAdapter.ColorfulHolder target;

    @UiThread
    public HorseAdapter$ColorfulHolder_ViewBinding(HorseAdapter.ColorfulHolder target, View source) {
        this.target = target;

        target.imgColorful = Utils.findRequiredViewAsType(source, R.id.img_colorful, "field 'imgColorful'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name_color, "field 'tvName'", TextView.class);
        target.mOpenLine = Utils.findRequiredViewAsType(source, R.id.open_line, "field 'mOpenLine'", RelativeLayout.class);
        // The name array comes from resources rather than the view tree and is left in place by
        // unbind.
        target.coolName = source.getContext().getResources().getStringArray(R.array.coolName);
    }

    @Override
    @CallSuper
    public void unbind() {
        HorseAdapter.ColorfulHolder target = this.target;
        // A second unbind throws because the first one already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgColorful = null;
        target.tvName = null;
        target.mOpenLine = null;
    }


}
