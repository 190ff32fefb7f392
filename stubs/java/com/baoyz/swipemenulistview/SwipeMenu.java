// Stand-in for the swipe-menu library's SwipeMenu: the items of one row's menu, filled by the
// SwipeMenuCreator.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    /** Adds an item; items show left to right in the order added. */
    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
