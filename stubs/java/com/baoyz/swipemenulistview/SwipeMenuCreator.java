/* Stand-in for SwipeMenuListView (com.baoyz), a small working replacement written from this app's calls. */
package com.baoyz.swipemenulistview;

/** Fills the menu of a row when the row is made. */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
