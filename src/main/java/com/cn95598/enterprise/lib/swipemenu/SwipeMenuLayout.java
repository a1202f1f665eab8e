/*
 * Wraps one list row: the content view fills the measured width and the menu buttons are laid out
 * just past its right edge. A positive scrollX of up to the menu width slides the menu into view.
 * SwipeMenuListView drives that scroll through swipeTo, open and close, and each button click is
 * reported back to that list with the button's index.
 */
package com.cn95598.enterprise.lib.swipemenu;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * SwipeMenuListView的一行: 内容视图占满宽度, 菜单排在内容右侧(屏幕外),
 * 通过水平滚动(scrollX = 菜单宽度)露出菜单
 */
public class SwipeMenuLayout extends ViewGroup {

    private final SwipeMenuListView mListView;
    private final SwipeMenu mMenu;
    private final LinearLayout mMenuView;
    private final int mMenuWidth;
    private View mContentView;
    private int mPosition;

    SwipeMenuLayout(SwipeMenuListView listView, View contentView, SwipeMenu menu) {
        super(listView.getContext());
        mListView = listView;
        mMenu = menu;
        mMenuWidth = menu.getWidth();
        mMenuView = new LinearLayout(getContext());
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            ImageView v = new ImageView(getContext());
            v.setScaleType(ImageView.ScaleType.CENTER);
            ViewCompat.setBackground(v, item.getBackground());
            v.setImageDrawable(item.getIcon());
            // Copied into a final local because the anonymous listener needs this button's index
            // when clicked.
            final int index = i;
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            mMenuView.addView(v, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
        setContentView(contentView);
        addView(mMenuView);
    }

    void setContentView(View contentView) {
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = contentView;
        // Index 0 keeps the content ahead of the menu view among the children, also when a
        // recycled row swaps in new content.
        addView(contentView, 0);
    }

    public View getContentView() {
        return mContentView;
    }

    public SwipeMenu getMenu() {
        return mMenu;
    }

    public int getMenuWidth() {
        return mMenuWidth;
    }

    public int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    public void open() {
        scrollTo(mMenuWidth, 0);
    }

    public void close() {
        scrollTo(0, 0);
    }

    /**
     * 滑动到指定偏移, 限制在[0, 菜单宽度]
     */
    void swipeTo(int x) {
        scrollTo(Math.max(0, Math.min(mMenuWidth, x)), 0);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        //让外层(如ViewPager)知道这一行还能横向滑动
        return direction > 0 ? getScrollX() < mMenuWidth : getScrollX() > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        // A fixed pixel height on the content is measured exactly; MATCH_PARENT and WRAP_CONTENT
        // are negative and fall back to the list's spec.
        int hSpec = lp != null && lp.height >= 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec;
        mContentView.measure(widthMeasureSpec, hSpec);
        int w = mContentView.getMeasuredWidth();
        int h = mContentView.getMeasuredHeight();
        mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        // Only the content's size counts, so the menu sits outside the layout's bounds until
        // scrolled in.
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        mContentView.layout(0, 0, w, h);
        // Width 1080 and menu 200 put the menu at x 1080 to 1280.
        mMenuView.layout(w, 0, w + mMenuWidth, h);
    }
}
