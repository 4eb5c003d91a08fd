/*
 * Turns each item of a TeacherCheckActivity adapter into a child of one horizontal LinearLayout
 * inside the scroll view, and forwards clicks, with the item's position, to a single listener.
 * initDatas can be called again after the data changes, because it clears the row first.
 */
package com.Calvibex.Leader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.Calvibex.Leader.activitys.TeacherCheckActivity;

/**
 * A horizontal strip of the views an adapter gives, each one clickable; initDatas rebuilds it.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface MyOnItemClickListener {
		void onClick(View view, int pos);
	}

	private LinearLayout mContainer;
	private MyOnItemClickListener mOnItemClickListener;

	public MyHorizontalScrollView(Context context) {
		this(context, null);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer);
	}

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void initDatas(TeacherCheckActivity.HorizontalScrollViewAdapter adapter) {
		// Clearing first stops a second call from appending a duplicate row after the old one.
		mContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each click listener captures its own copy of the index, so tapping the third view
			// reports 2.
			final int pos = i;
			View view = adapter.getView(i, null, mContainer);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks that come before setOnItemClickListener is called are ignored.
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(v, pos);
					}
				}
			});
			mContainer.addView(view);
		}
	}
}
