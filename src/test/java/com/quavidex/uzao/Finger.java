/*
 * A finger on the screen for the tests: touches sent to a view as a person's taps and drags are,
 * in its own coordinates.
 */
package com.quavidex.uzao;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public final class Finger {
    private Finger() {
    }

    public static void tap(View view, float x, float y) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Presses at (x1, y1), moves in 20 steps to (x2, y2) and lifts there. */
    public static void drag(View view, float x1, float y1, float x2, float y2) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
