// Stand-in for the swipe-menu library's SwipeMenuItem (under the short name the app uses): one
// button of a row's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class d {
    Drawable background;
    int width;
    String title;
    int titleSize;
    int titleColor;

    public d(Context context) {
    }

    /** Background of the button. */
    public void a(Drawable background) {
        this.background = background;
    }

    /** Width of the button in pixels. */
    public void c(int width) {
        this.width = width;
    }

    /** Text of the button. */
    public void a(String title) {
        this.title = title;
    }

    /** Text size in sp. */
    public void a(int titleSize) {
        this.titleSize = titleSize;
    }

    /** Text colour. */
    public void b(int titleColor) {
        this.titleColor = titleColor;
    }
}
