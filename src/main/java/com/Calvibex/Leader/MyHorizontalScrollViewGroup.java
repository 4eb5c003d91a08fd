/*
 * Fills a horizontal scroll view with every view a SendNoticeTypeActivity adapter builds, placed
 * side by side in one LinearLayout.
 */
package com.Calvibex.Leader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.Calvibex.Leader.activitys.SendNoticeTypeActivity;

/**
 * A strip that lays the adapter's views out in one row and scrolls sideways.
 */
public class MyHorizontalScrollViewGroup extends HorizontalScrollView {

	private LinearLayout container;

	public MyHorizontalScrollViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		addView(container);
	}

	public void initDatas(SendNoticeTypeActivity.HorizontalScrollViewAdapter adapter) {
		// Removing the old views first lets initDatas be called again without duplicating items;
		// no view is recycled, since null is passed.
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			container.addView(adapter.getView(i, null, container));
		}
	}
}
