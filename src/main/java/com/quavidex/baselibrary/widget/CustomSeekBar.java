/*
 * A SeekBar that can optionally accept touches only near its thumb, so taps elsewhere on the track
 * do not jump the progress. With interception off, every event goes straight to SeekBar. With it
 * on, ACTION_DOWN records the start x and the thumb bounds and decides from them whether the
 * gesture is accepted; MOVE and UP reuse that decision, kept in interceptAction.
 */
package com.quavidex.baselibrary.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

@SuppressLint("AppCompatCustomView")
public class CustomSeekBar extends SeekBar {
    private float mDownX;
    private boolean interceptAction;
    private Rect mRect;
    private boolean mInterceptClick = false;
    /**
     * Margin in pixels added to each side of the thumb bounds; with horizontal bounds 100..140 and
     * the default 50, any x from 50 to 190 counts as a hit.
     */
    private int clickWidth=50;

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mRect = getThumb().getBounds();
                if (mInterceptClick) {
                    interceptAction=isNearThumb(x, y);
                    // Returning false here means the view receives no further events of this
                    // gesture.
                    return interceptAction;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves reach SeekBar only on an accepted gesture after the finger has travelled
                // more than 3 px from the down x; smaller moves are consumed without changing
                // progress.
                if (mInterceptClick&&!(Math.abs(event.getX() - mDownX) > 3 && interceptAction)) {
                    return interceptAction;
                }
                break;
            case MotionEvent.ACTION_UP:
                // While interception is on, UP reaches SeekBar only while it is dragging (pressed),
                // so tracking stops there; otherwise it is answered from the stored decision.
                if (mInterceptClick && !isPressed())
                    return interceptAction;
                break;
        }
        return super.onTouchEvent(event);
    }

    // True when the touch lies within the thumb bounds grown by clickWidth on every side
    private boolean isNearThumb( float x, float y) {
        // Without recorded bounds, every touch is accepted.
        if (mRect==null) return true;
        Rect rect=new Rect(mRect.left-clickWidth,mRect.top-clickWidth,mRect.right+clickWidth,mRect.bottom+clickWidth);
        if (rect.contains((int) x, (int) y)) {
            return true;
        }
        return false;
    }

    public void interceptAction(boolean mInterceptClick) {
        this.mInterceptClick = mInterceptClick;
    }

    public void clickWidth(int clickWidth){
        this.clickWidth=clickWidth;
    }
}
