// Stand-in for the guozg wheelview library's WheelView: a small working replacement written from
// this app's callers. A vertical picker: it shows the visible items around the current one, a
// vertical drag moves the current item by whole rows, getCurrentItem gives its index.
package com.guozg.wheelview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class WheelView extends View {

    private static final int CURRENT_COLOR = 0xFF3BA7E0;
    private static final int ITEM_COLOR = 0xFF999999;

    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private boolean cyclic;
    private int currentItem;
    private float dragOffset;
    private float lastY;
    private final int itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            dragOffset += lastY - event.getY();
            lastY = event.getY();
            int steps = Math.round(dragOffset / itemHeight);
            if (steps != 0 && count() > 0) {
                int next = currentItem + steps;
                if (cyclic) {
                    next = ((next % count()) + count()) % count();
                } else if (next < 0 || next >= count()) {
                    next = Math.max(0, Math.min(count() - 1, next));
                    dragOffset = 0;
                }
                currentItem = next;
                dragOffset -= steps * itemHeight;
            }
            invalidate();
            return true;
        // Lifting or cancelling only drops the part-row offset, so the item stays where the drag
        // left it. Unlike the wheel library it copies, there is no fling and no animated settle
        // onto a row, and no listener is told that the item changed.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragOffset = 0;
            invalidate();
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float centre = getHeight() / 2f;
        paint.setColor(ITEM_COLOR);
        canvas.drawLine(0, centre - itemHeight / 2f, getWidth(), centre - itemHeight / 2f, paint);
        canvas.drawLine(0, centre + itemHeight / 2f, getWidth(), centre + itemHeight / 2f, paint);
        for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
            int index = currentItem + i;
            if (cyclic && n > 0) {
                index = ((index % n) + n) % n;
            } else if (index < 0 || index >= n) {
                continue;
            }
            paint.setColor(i == 0 ? CURRENT_COLOR : ITEM_COLOR);
            float y = centre + i * itemHeight - dragOffset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
        }
    }
}
