// Stand-in for the swipe-menu library's SwipeMenuCreator (under the short name the app uses):
// fills the menu of each row of a SwipeMenuListView.
package com.baoyz.swipemenulistview;

public interface c {
    void create(a menu);
}
