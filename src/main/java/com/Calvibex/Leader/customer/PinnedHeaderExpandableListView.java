/*
 * Draws a header view over the list after its rows. On each draw it finds the group of the first
 * visible row and lets the listener fill the header for it. It then measures the header to the
 * list's width and draws it at the top, shifted up when the next group's row reaches it.
 */
package com.Calvibex.Leader.customer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the first visible group pinned at its top;
 * the next group's row pushes it up as it arrives.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	public interface OnHeaderUpdateListener {
		/** The view drawn as the pinned header. */
		View getPinnedHeader();

		/** Fills the header for the group shown first. */
		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private OnHeaderUpdateListener headerUpdateListener;
	private View headerView;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		headerUpdateListener = listener;
		// The header view is fetched once here, and the listener is non-null whenever headerView
		// is, which dispatchDraw relies on.
		headerView = listener == null ? null : listener.getPinnedHeader();
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (headerView == null || adapter == null) {
			return;
		}
		int first = getFirstVisiblePosition();
		int group = getPackedPositionGroup(getExpandableListPosition(first));
		// A negative group means the first visible position lies in no group, so nothing is
		// pinned.
		if (group < 0) {
			return;
		}
		headerUpdateListener.updatePinnedHeader(headerView, group);
		headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = headerView.getMeasuredHeight();
		headerView.layout(0, 0, getWidth(), height);
		int top = 0;
		if (group + 1 < adapter.getGroupCount()) {
			// The next group's row is a child only while on screen, at its flat position minus
			// first; otherwise this gives null.
			View next = getChildAt(getFlatListPosition(getPackedPositionForGroup(group + 1)) - first);
			if (next != null && next.getTop() < height) {
				// A 40 px header and a next row at top 25 give top -15, so the header slides up by
				// 15 px.
				top = next.getTop() - height;
			}
		}
		canvas.save();
		canvas.translate(0, top);
		headerView.draw(canvas);
		canvas.restore();
	}
}
