/*
 * Concentric waves spreading from the centre. While started, a new circle appears every `speed`
 * ms; each one grows from the centre to the edge of the view over `duration` ms, and fades out as
 * it grows, both following the interpolator. stop() creates no new circles; those already drawn
 * finish spreading. The view redraws itself every frame while any circle is visible.
 */
package com.quavidex.uzao.recording;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {
    private static final int WAVE_COLOR = 0xFF4FB3F6;
    private static final int MAX_ALPHA = 255;
    private static final long FRAME_DELAY = 16;

    private long mDuration = 2000;
    private int mSpeed = 500;
    private Interpolator mInterpolator = new LinearInterpolator();
    private final Paint mPaint;
    private final List<Circle> mCircles = new ArrayList<>();
    private boolean mIsRunning;

    private final Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                mCircles.add(new Circle(SystemClock.uptimeMillis()));
                invalidate();
                postDelayed(this, mSpeed);
            }
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(WAVE_COLOR);
    }

    /**
     * Time in ms a circle takes to grow from the centre to the edge.
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    /**
     * Time in ms between two new circles.
     */
    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            mCreateCircle.run();
        }
    }

    public void stop() {
        mIsRunning = false;
        removeCallbacks(mCreateCircle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        long now = SystemClock.uptimeMillis();
        Iterator<Circle> iterator = mCircles.iterator();
        while (iterator.hasNext()) {
            Circle circle = iterator.next();
            float fraction = (now - circle.mCreateTime) / (float) mDuration;
            if (fraction >= 1f) {
                iterator.remove();
                continue;
            }
            float value = mInterpolator.getInterpolation(fraction);
            mPaint.setAlpha((int) (MAX_ALPHA * (1f - value)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * value, mPaint);
        }
        if (!mCircles.isEmpty()) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }

    private static class Circle {
        private final long mCreateTime;

        Circle(long createTime) {
            mCreateTime = createTime;
        }
    }
}
