/*
 * Holds one row's menu items in insertion order, which SwipeMenuLayout uses as their left-to-right
 * order and click index.
 */
package com.cn95598.enterprise.lib.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单, 持有该行的菜单选项
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    /**
     * 所有选项宽度之和(px)
     */
    public int getWidth() {
        // An empty menu gives 0, and SwipeMenuListView then ignores swipes on that row.
        int w = 0;
        for (SwipeMenuItem item : mItems) {
            w += item.getWidth();
        }
        return w;
    }
}
