/*
 * Plain settings for one swipe menu button. SwipeMenuLayout turns each into an ImageView of this
 * width and full row height, with this background and a centred icon.
 */
package com.cn95598.enterprise.lib.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * 侧滑菜单的一个选项: 背景, 宽度(px), 图标
 */
public class SwipeMenuItem {

    private Context mContext;
    private Drawable mBackground;
    private Drawable mIcon;
    /**
     * Stays 0 until setWidth is called; a 0-width item adds nothing to SwipeMenu.getWidth and
     * takes no space in the row.
     */
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setIcon(int resId) {
        mIcon = ContextCompat.getDrawable(mContext, resId);
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
