/*
 * Small working replacement for the SwipeMenuListView library's menu item (the library is not
 * served): a button of a row's menu with a background, a width and an icon.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private Drawable background;
    private int width;
    private int icon;

    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getIcon() {
        return icon;
    }

    /** A drawable resource id. */
    public void setIcon(int icon) {
        this.icon = icon;
    }
}
