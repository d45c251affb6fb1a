/*
 * A colour disk: hue runs around the centre (red at 3 o'clock, then clockwise through yellow,
 * green, cyan, blue and magenta), saturation grows from white at the centre to full at the rim,
 * and value is always 1. Pressing and dragging report each colour to onColorChanged with fromUser
 * true; lifting the finger reports the final colour to onColorSelected with its point on the disk
 * and its six lower-case hex digits ("ff0000"). Touches outside the disk pick the nearest point on
 * the rim. setColor moves the pick to a colour's hue and saturation and reports it with fromUser
 * false. The picker dot is a separate ImageView with id img_picker_color in the same layout; the
 * disk moves it (by translation) so that its centre sits on the picked point.
 */
package com.quavidex.baselibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quavidex.baselibrary.R;

public class HSVColorPickerView extends View {
    private final Paint mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSaturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    /**
     * The current pick: hue in degrees (0 to 360) and saturation (0 at the centre, 1 at the rim).
     * The start is the centre, white.
     */
    private float mHue;
    private float mSaturation;
    private OnColorChangedListener mListener;

    public interface OnColorChangedListener {
        void onColorChanged(int color, boolean fromUser);

        void onColorSelected(int color, int x, int y, String hex);
    }

    public HSVColorPickerView(Context context) {
        this(context, null);
    }

    public HSVColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HSVColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnColorChangeListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public void setColor(@ColorInt int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mHue = hsv[0];
        mSaturation = hsv[1];
        moveMarker();
        if (mListener != null) {
            mListener.onColorChanged(color, false);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        mCenterX = getPaddingLeft() + width / 2f;
        mCenterY = getPaddingTop() + height / 2f;
        mRadius = Math.max(Math.min(width, height) / 2f, 1f);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        mHuePaint.setShader(new SweepGradient(mCenterX, mCenterY, hues, null));
        mSaturationPaint.setShader(new RadialGradient(mCenterX, mCenterY, mRadius,
                Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        // The dot's own layout is finished only after this pass, so it is placed afterwards.
        post(new Runnable() {
            @Override
            public void run() {
                moveMarker();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mHuePaint);
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mSaturationPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a surrounding scroll view from taking over the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                pick(event.getX(), event.getY());
                notifyChanged();
                return true;
            case MotionEvent.ACTION_MOVE:
                pick(event.getX(), event.getY());
                notifyChanged();
                return true;
            case MotionEvent.ACTION_UP:
                pick(event.getX(), event.getY());
                if (mListener != null) {
                    int color = getPickedColor();
                    mListener.onColorSelected(color, Math.round(getPointX()), Math.round(getPointY()),
                            String.format("%02x%02x%02x", Color.red(color), Color.green(color),
                                    Color.blue(color)));
                }
                return true;
            default:
                return true;
        }
    }

    private void notifyChanged() {
        if (mListener != null) {
            mListener.onColorChanged(getPickedColor(), true);
        }
    }

    private void pick(float x, float y) {
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        // atan2 with y pointing down grows clockwise, matching the sweep of the hue gradient.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        mHue = angle < 0 ? angle + 360f : angle;
        mSaturation = Math.min((float) Math.hypot(dx, dy) / mRadius, 1f);
        moveMarker();
    }

    private int getPickedColor() {
        return Color.HSVToColor(new float[]{mHue, mSaturation, 1f});
    }

    private float getPointX() {
        return mCenterX + (float) Math.cos(Math.toRadians(mHue)) * mSaturation * mRadius;
    }

    private float getPointY() {
        return mCenterY + (float) Math.sin(Math.toRadians(mHue)) * mSaturation * mRadius;
    }

    /**
     * Shifts the dot by the distance between its centre and the picked point, both taken in window
     * coordinates, so it works wherever the dot sits in the same parent as the disk.
     */
    private void moveMarker() {
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }
        View marker = ((ViewGroup) getParent()).findViewById(R.id.img_picker_color);
        if (marker == null || marker.getWidth() == 0) {
            return;
        }
        int[] disk = new int[2];
        int[] dot = new int[2];
        getLocationInWindow(disk);
        marker.getLocationInWindow(dot);
        marker.setTranslationX(marker.getTranslationX()
                + disk[0] + getPointX() - dot[0] - marker.getWidth() / 2f);
        marker.setTranslationY(marker.getTranslationY()
                + disk[1] + getPointY() - dot[1] - marker.getHeight() / 2f);
    }
}
