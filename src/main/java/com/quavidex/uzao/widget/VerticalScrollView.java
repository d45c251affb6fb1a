/*
 * A ScrollView that reports its scrolling to one listener. On every scroll change, onScrolled
 * receives the new vertical scroll offset in pixels (0 at the top) and onScroll the distance moved
 * since the previous offset (positive when the content moves up).
 */
package com.quavidex.uzao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
    private OnScrollListener mOnScrollListener;

    public interface OnScrollListener {
        void onScrolled(float y);

        void onScroll(int y);
    }

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrolled(t);
            mOnScrollListener.onScroll(t - oldt);
        }
    }
}
