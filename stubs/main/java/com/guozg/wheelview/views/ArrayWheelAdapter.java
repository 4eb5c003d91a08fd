// Stand-in for the guozg wheelview library's ArrayWheelAdapter: a small working replacement written
// from this app's callers. It gives WheelView the items of an array.
package com.guozg.wheelview.views;

public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItem(int index) {
        return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
    }
}
