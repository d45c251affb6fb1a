/*
 * Grid adapter showing one AnimationDrawable per cell, with a name from the colorName array.
 * setColorfulPosition picks the single cell that is highlighted, has its name enabled and loops
 * its animation, while every other cell shows a stopped animation. Each selection change refreshes
 * the whole grid through notifyDataSetChanged.
 */
package com.quavidex.uzao.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;

import com.quavidex.baselibrary.utils.DensityUtil;
import com.quavidex.uzao.R;

import java.util.List;

public class ColorfulAdapter extends AbstractTAdapter<AnimationDrawable, ColorfulAdapter.ColorfulHolder> {
    // Position of the currently selected item, -1 for none
    private int colorfulPosition = -1;

    public ColorfulAdapter(Context context, List<AnimationDrawable> datas) {
        super(context, datas);
    }

    public void setColorfulPosition(int colorfulPosition) {
        this.colorfulPosition = colorfulPosition;
        notifyDataSetChanged();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.item_gridview_colorful;
    }

    @Override
    protected ColorfulHolder getHolder(View root) {
        return new ColorfulHolder(root);
    }

    @Override
    protected void bindEvent(ColorfulHolder holder, int position) {
        //设置图片大小；
        int px = DensityUtil.dp2px(96);
        ViewGroup.LayoutParams params = holder.imgColorful.getLayoutParams();
        // Width and height both become 96 dp in pixels, so every cell is square whatever the
        // drawable's own size.
        params.height = params.width = px;
        holder.imgColorful.setLayoutParams(params);
        holder.imgColorful.setScaleType(ImageView.ScaleType.FIT_XY);
        //设置动画
        AnimationDrawable drawable = mDataLists.get(position);
        // Resets the drawable to its first frame and makes it loop before it is shown.
        drawable.selectDrawable(0);
        drawable.setOneShot(false);
        holder.imgColorful.setImageDrawable(drawable);
        if (position == 0) {
            // Cell 0 shows the img_animation resource in place of its list drawable, and the cast
            // below needs that resource to be an AnimationDrawable too.
            holder.imgColorful.setImageResource(R.drawable.img_animation);
        }
        AnimationDrawable anim = (AnimationDrawable) holder.imgColorful.getDrawable();
        // Only the selected item is highlighted and animated
        if (colorfulPosition == position) {
            holder.mOpenLine.setBackgroundResource(R.mipmap.selected);
            // Stopping first makes start() run the animation again, since start() leaves an
            // already running AnimationDrawable untouched.
            anim.stop();
            anim.start();
        } else {
            holder.mOpenLine.setBackgroundResource(0);
            anim.stop();
        }

        holder.tvName.setEnabled(colorfulPosition == position);
        // Names are indexed by position, so colorName must have at least as many entries as the
        // data list.
        holder.tvName.setText(holder.colorName[position]);
    }

    protected static class ColorfulHolder extends BaseHolder {
        @BindView(R.id.img_colorful)
        ImageView imgColorful;
        @BindView(R.id.tv_name_color)
        TextView tvName;
        @BindView(R.id.open_line)
        RelativeLayout mOpenLine;

        @BindArray(R.array.colorName)
        String[] colorName;

        public ColorfulHolder(View view) {
            super(view);
        }
    }
}
