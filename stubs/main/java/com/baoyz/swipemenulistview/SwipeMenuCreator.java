/*
 * Small working replacement for the SwipeMenuListView library's menu creator (the library is not
 * served): fills the menu of each row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
