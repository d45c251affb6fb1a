/*
 * Fills grid cells with strobe animations. Each cell shows the AnimationDrawable at its list
 * position in a 96dp square, labelled with the strobeName entry at the same position.
 * colorfulPosition marks the one selected cell, and setting it redraws every cell. Only the
 * selected cell gets the selected background, runs its animation and has its label enabled. All
 * other cells stop their animation. getHolder and getContentViewId supply the holder and layout
 * that bindEvent fills.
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

/**
 * Strobe g灯模式
 */
public class StrobeAdapter extends AbstractTAdapter<AnimationDrawable, StrobeAdapter.ColorfulHolder> {

    /**
     * -1 matches no position, because positions start at 0, so no cell is selected until
     * setColorfulPosition is called.
     */
    private int colorfulPosition = -1;

    public StrobeAdapter(Context context, List<AnimationDrawable> listdata) {
        super(context, listdata);
    }

    public void setColorfulPosition(int colorfulPosition) {
        this.colorfulPosition = colorfulPosition;
        notifyDataSetChanged();
    }

    @Override
    protected ColorfulHolder getHolder(View view) {
        return new ColorfulHolder(view);
    }

    @Override
    protected void bindEvent(ColorfulHolder holder, int position) {
        ViewGroup.LayoutParams layoutParams = holder.imgColorful.getLayoutParams();
        // Both width and height are set to the pixel value of 96dp, so every image is square
        // whatever the layout declares.
        layoutParams.width = layoutParams.height = DensityUtil.dp2px(96.0F);
        holder.imgColorful.setLayoutParams(layoutParams);

        holder.imgColorful.setScaleType(ImageView.ScaleType.FIT_XY);
        AnimationDrawable animationDrawable = mDataLists.get(position);
        // Frame 0 is shown, so a cell that is not animating shows the first frame.
        animationDrawable.selectDrawable(0);
        holder.imgColorful.setImageDrawable(animationDrawable);

        if (position == 0)
            holder.imgColorful.setImageResource(R.drawable.img_animation_flash);

        animationDrawable = (AnimationDrawable) holder.imgColorful.getDrawable();

        if (colorfulPosition == position) {
            holder.mOpenLine.setBackgroundResource(R.mipmap.selected);
            // AnimationDrawable.start does nothing while the animation is already running, so
            // stopping first makes a rebind restart the selected animation.
            animationDrawable.stop();
            animationDrawable.start();
        } else {
            holder.mOpenLine.setBackgroundResource(0);
            animationDrawable.stop();
        }

        holder.tvName.setEnabled(colorfulPosition == position);
        // colorName needs at least as many entries as the list has drawables, or this index throws
        // ArrayIndexOutOfBoundsException.
        holder.tvName.setText(holder.colorName[position]);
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

        @BindView(R.id.open_line)
        RelativeLayout mOpenLine;
        @BindArray(R.array.strobeName)
        String[] colorName;

        public ColorfulHolder(View itemView) {
            super(itemView);
        }
    }
}
