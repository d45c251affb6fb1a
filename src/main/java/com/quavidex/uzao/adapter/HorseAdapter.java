/*
 * Grid adapter that shows one frame animation per cell, named from the coolName array.
 * setColorfulPosition marks one cell, which plays its animation from the first frame on a selected
 * background while every other cell stays stopped.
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

public class HorseAdapter extends AbstractTAdapter<AnimationDrawable, HorseAdapter.ColorfulHolder> {

    /**
     * -1 marks no cell, since positions start at 0.
     */
    private int colorfulPosition = -1;

    public HorseAdapter(Context context, List<AnimationDrawable> listAnimationDrawable) {
        super(context, listAnimationDrawable);
    }

    public void setColorfulPosition(int position) {
        this.colorfulPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected ColorfulHolder getHolder(View contentView) {
        return new ColorfulHolder(contentView);
    }

    @Override
    protected void bindEvent(final ColorfulHolder holder, final int position) {
        ViewGroup.LayoutParams params = holder.imgColorful.getLayoutParams();
        params.width=params.height=DensityUtil.dp2px(96);
        holder.imgColorful.setLayoutParams(params);
        holder.imgColorful.setScaleType(ImageView.ScaleType.FIT_XY);

        AnimationDrawable animationDrawable = mDataLists.get(position);
        // Resetting to frame 0 makes an unselected cell show its first frame, not wherever it
        // stopped. Position 0 is swapped for a fixed resource, which the cast below requires to be
        // an AnimationDrawable too.
        animationDrawable.selectDrawable(0);
        holder.imgColorful.setImageDrawable(animationDrawable);
        if (position == 0) {
            holder.imgColorful.setImageResource(R.drawable.img_animation_cool);
        }

        AnimationDrawable anim = (AnimationDrawable) holder.imgColorful.getDrawable();
        if (colorfulPosition == position) {
            //显示当前现在颜色的动画
            holder.mOpenLine.setBackgroundResource(R.mipmap.selected);
            // Stopping before starting restarts from the first frame, because start does nothing
            // on an animation that is already running.
            anim.stop();
            anim.start();
        } else {
            holder.mOpenLine.setBackgroundResource(0);
            //停止动画
            anim.stop();
        }

        holder.tvName.setEnabled(colorfulPosition == position);
        // coolName is indexed by position, so it needs at least as many entries as the data list.
        holder.tvName.setText(holder.coolName[position]);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.item_gridview_colorful;
    }

    protected static class ColorfulHolder extends BaseHolder {

        @BindView(R.id.img_colorful)
        ImageView imgColorful;

        @BindView(R.id.tv_name_color)
        TextView tvName;

        @BindArray(R.array.coolName)
        String[] coolName;

        @BindView(R.id.open_line)
        RelativeLayout mOpenLine;

        public ColorfulHolder(View contentView) {
            super(contentView);
        }
    }
}
