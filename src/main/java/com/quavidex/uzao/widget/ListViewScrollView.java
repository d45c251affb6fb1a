/*
 * ListView that measures tall enough to show every row, for nesting in a scrolling parent.
 */
package com.quavidex.uzao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewScrollView extends ListView{

	public ListViewScrollView(Context context) {
		super(context);
	}
	public ListViewScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	public ListViewScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 展开全部高度，便于嵌套在可滚动的父控件中
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// MAX_VALUE >> 2 fits the 30-bit MeasureSpec size, and AT_MOST lets the list grow to its
		// full content height.
		super.onMeasure(widthMeasureSpec, expandSpec);


	}

}
