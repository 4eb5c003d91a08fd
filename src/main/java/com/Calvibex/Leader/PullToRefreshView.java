/*
 * Wraps a single AdapterView child and turns a vertical drag at its top or bottom into a refresh
 * or load-more callback. onInterceptTouchEvent records where the finger went down and takes over
 * the gesture only once it passes the touch slop at an edge. onTouchEvent then shifts the child by
 * half the finger's travel and, on release, compares that with a threshold. The refreshing flag
 * blocks new pulls until onHeaderRefreshComplete or onFooterRefreshComplete clears it.
 */
package com.Calvibex.Leader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * A layout around one list or grid: pulled down at its top it asks the header listener to
 * refresh, pulled up at its bottom the footer listener to load more. The content follows the
 * finger until it is let go; a new pull waits for the matching complete call.
 */
public class PullToRefreshView extends LinearLayout {

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private final int touchSlop;
	/**
	 * About 60dp in pixels, which is 120 at density 2; because onTouchEvent halves the travel, the
	 * finger must then move more than 240 pixels.
	 */
	private final int pullDistance;
	private float downY;
	private boolean refreshing;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downY = e.getRawY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			float dy = e.getRawY() - downY;
			// A downward move counts only when the list sits at its top, and an upward one only at
			// its bottom; moves inside the slop stay with the list.
			return dy > touchSlop && isTop() || dy < -touchSlop && isBottom();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		View content = getChildAt(0);
		// Halving gives the drag resistance: 100 pixels of finger travel move the content 50.
		float pulled = (e.getRawY() - downY) / 2;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			content.setTranslationY(pulled);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			content.setTranslationY(0);
			// Released past the threshold, a downward pull means refresh and an upward pull means
			// load more; a shorter pull just snaps back with no callback.
			if (pulled > pullDistance && mOnHeaderRefreshListener != null) {
				refreshing = true;
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (-pulled > pullDistance && mOnFooterRefreshListener != null) {
				refreshing = true;
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
			break;
		}
		return true;
	}

	/**
	 * Assumes the first child is an AdapterView; an empty list counts as both top and bottom.
	 */
	private boolean isTop() {
		AdapterView<?> list = (AdapterView<?>) getChildAt(0);
		return list.getChildCount() == 0 || list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean isBottom() {
		AdapterView<?> list = (AdapterView<?>) getChildAt(0);
		int n = list.getChildCount();
		return n == 0 || list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
