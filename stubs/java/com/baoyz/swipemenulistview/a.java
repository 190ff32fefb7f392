// Stand-in for the swipe-menu library's SwipeMenu (under the short name the app uses): the
// items of one row's menu, filled by the creator (c).
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class a {
    final List<d> items = new ArrayList<>();

    a() {
    }

    /** Adds an item; items show left to right in the order added. */
    public void a(d item) {
        items.add(item);
    }
}
