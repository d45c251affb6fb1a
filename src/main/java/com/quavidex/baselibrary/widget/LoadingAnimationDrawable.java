/*
 * The spinner that LoadingDialog shows: a faint ring with a blue arc that turns once a second.
 * start() schedules a frame about every 16 ms through the drawable's callback (the ImageView that
 * shows it), and stop() cancels the next frame. The arc's angle comes from the time since start(),
 * so it turns at the same speed whatever the frame rate. Its natural size is 40 x 40 dp.
 */
package com.quavidex.baselibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class LoadingAnimationDrawable extends Drawable implements Animatable, Runnable {
    private static final long FRAME_DELAY = 16;
    private static final float DEGREES_PER_MS = 360f / 1000f;
    private static final float SWEEP = 90f;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private final int mSize;
    private boolean mRunning;
    private long mStartTime;
    private float mAngle;

    public LoadingAnimationDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mSize = (int) (40 * density + 0.5f);
        float stroke = 4 * density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(0x332196F3);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(0xFF2196F3);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float inset = mArcPaint.getStrokeWidth() / 2;
        float side = Math.min(bounds.width(), bounds.height());
        float left = bounds.centerX() - side / 2 + inset;
        float top = bounds.centerY() - side / 2 + inset;
        mArcBounds.set(left, top, left + side - 2 * inset, top + side - 2 * inset);
        canvas.drawOval(mArcBounds, mRingPaint);
        canvas.drawArc(mArcBounds, mAngle - 90f, SWEEP, false, mArcPaint);
    }

    @Override
    public void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mStartTime = SystemClock.uptimeMillis();
        scheduleSelf(this, mStartTime + FRAME_DELAY);
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * One frame: advance the angle, redraw and schedule the next frame.
     */
    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        mAngle = ((now - mStartTime) * DEGREES_PER_MS) % 360f;
        invalidateSelf();
        if (mRunning) {
            scheduleSelf(this, now + FRAME_DELAY);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mRingPaint.setAlpha(alpha * 0x33 / 0xFF);
        mArcPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mRingPaint.setColorFilter(colorFilter);
        mArcPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
