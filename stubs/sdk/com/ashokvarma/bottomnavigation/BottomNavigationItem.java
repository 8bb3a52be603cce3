/*
 * Stand-in for the BottomNavigationBar library's BottomNavigationItem (the served library needs support
 * libraries newer than r7, which are not served): one tab's icon, title and active/inactive colours.
 */
package com.ashokvarma.bottomnavigation;

import android.graphics.Color;

/**
 * 底部导航栏的一个标签
 */
public class BottomNavigationItem {

    final int iconRes;
    final String title;
    int activeColor = Color.WHITE;
    int inActiveColor = Color.GRAY;

    public BottomNavigationItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public BottomNavigationItem setActiveColor(int color) {
        activeColor = color;
        return this;
    }

    public BottomNavigationItem setInActiveColor(int color) {
        inActiveColor = color;
        return this;
    }
}
