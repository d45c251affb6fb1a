/*
 * Draws one filled, anti-aliased circle centered in the view. Its radius and color come from XML
 * attributes, and the color can be changed at runtime. Every constructor goes through init, which
 * builds the shared Paint and reads the radius before any drawing happens; onDraw then uses both
 * on each pass.
 */
package com.quavidex.baselibrary.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavidex.baselibrary.R;

public class CircularColor extends View {
    private Paint mPaint;
    private int mRadius;

    public CircularColor(Context context) {
        super(context);
        init(null,0);
    }

    public CircularColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs,0);
    }

    public CircularColor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs,defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Passing defStyleAttr lets a theme style supply the attributes; with null attrs from the
        // one-argument constructor, only the fallbacks below apply.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircularColor,
                defStyleAttr, 0);
        Resources r = getContext().getResources();
        // The radius falls back to the library dimension resource when the attribute is absent,
        // and the color falls back to black.
        mRadius=typedArray.getDimensionPixelSize(R.styleable.CircularColor_circular_color_radius,r.getDimensionPixelSize(R.dimen.circular_color_radius));
        int color = typedArray.getColor(R.styleable.CircularColor_circular_color_color, Color.BLACK);
        mPaint.setColor(color);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The center is half the canvas size, so a 200x100 canvas puts the circle at (100, 50);
        // the radius is not clamped, so a radius over half the view is cut off at the edges.
        int centerX = canvas.getWidth() / 2;
        int centerY = canvas.getHeight() / 2;
        canvas.drawCircle(centerX, centerY, mRadius, mPaint);
    }

    public void setPaintColor(@ColorInt int color) {
        this.mPaint.setColor(color);
        // invalidate schedules onDraw so the new color appears.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
