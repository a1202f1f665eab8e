/*
 * Runs a small touch state machine over a ListView whose rows are SwipeMenuLayouts. handleDown
 * records the down point and the row under it, and closes any other open menu. Once the finger
 * passes the touch slop, checkSwipe decides between a horizontal swipe and ordinary list handling.
 * onTouchEvent then drags the row and snaps it open or closed on release. mOpenView remembers the
 * row left open, and the wrapping MenuAdapter closes every row it rebinds.
 */
package com.cn95598.enterprise.lib.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 支持左滑显示菜单的ListView.
 * setAdapter传入的适配器会被包装, 每行包在SwipeMenuLayout中(内容 + 右侧菜单).
 * 左滑一行露出菜单, 点击菜单项回调OnMenuItemClickListener并关闭菜单;
 * 普通点击仍走OnItemClickListener, 竖向滑动仍是列表滚动.
 */
public class SwipeMenuListView extends ListView {

    private static final int STATE_NONE = 0;
    private static final int STATE_X = 1;       //横向滑动菜单
    private static final int STATE_Y = 2;       //交给ListView处理
    private static final int STATE_SWALLOW = 3; //本次触摸只用来关闭已打开的菜单

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    private int mTouchSlop;
    private int mTouchState = STATE_NONE;
    /**
     * Set when onInterceptTouchEvent has already run handleDown for the current down, so
     * onTouchEvent does not run it a second time.
     */
    private boolean mDownHandled;
    private float mDownX, mDownY;
    /**
     * scrollX of the touched row at down time; drag offsets are applied relative to it, so a swipe
     * can start from an open menu.
     */
    private int mStartScroll;
    private SwipeMenuLayout mTouchView;
    /**
     * The row whose menu was last snapped open, cleared when a tap elsewhere closes it, a menu
     * item is clicked, or the row is rebound.
     */
    private SwipeMenuLayout mOpenView;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // getAdapter therefore returns the wrapper; the caller's adapter is reachable through
        // getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * 菜单项被点击: 先关闭菜单再回调(回调里常会刷新数据)
     */
    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        layout.close();
        if (mOpenView == layout) {
            mOpenView = null;
        }
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        }
    }

    /**
     * 按下: 记录位置和所在行; 若有其它位置的菜单已打开, 关闭它并吞掉本次触摸
     */
    private void handleDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = STATE_NONE;
        int position = pointToPosition((int) mDownX, (int) mDownY);
        // pointToPosition gives an adapter position, so the first visible position is subtracted
        // to get the child index.
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        mTouchView = child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).getMenuWidth() > 0
                ? (SwipeMenuLayout) child : null;
        mStartScroll = mTouchView == null ? 0 : mTouchView.getScrollX();
        if (mOpenView != null) {
            // The down counts as on the menu when it lands in the part uncovered by scrolling. A
            // 1080px row at left 0, scrolled by 200, has its menu from x 880 onward, so a tap at
            // 900 reaches the menu button.
            boolean onMenu = mOpenView == mTouchView && mOpenView.getScrollX() > 0
                    && mDownX - child.getLeft() >= child.getWidth() - child.getScrollX();
            if (!onMenu) {
                // Only a row that is actually scrolled open swallows the touch; one already at
                // scrollX 0 is just forgotten.
                if (mOpenView.getScrollX() > 0) {
                    mTouchState = STATE_SWALLOW;
                }
                mOpenView.close();
                mOpenView = null;
                // The touched row may be the one just closed, so the drag must start from 0.
                mStartScroll = 0;
            }
        }
    }

    /**
     * 移动超过touchSlop且横向为主, 并且该行能朝这个方向滑, 则进入横向滑动状态
     */
    private boolean checkSwipe(MotionEvent ev) {
        if (mTouchState == STATE_NONE) {
            float dx = ev.getX() - mDownX;
            float dy = Math.abs(ev.getY() - mDownY);
            // With slop 16, dx -30 and dy 10 the move is horizontal and, on a closed row, starts
            // opening; dx -10 with dy 20 goes to STATE_Y instead.
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > dy) {
                // A leftward drag (dx < 0) asks whether the row can open further, a rightward one
                // whether it can close. A row that cannot move that way leaves the gesture to the
                // list.
                if (mTouchView != null && mTouchView.canScrollHorizontally(dx < 0 ? 1 : -1)) {
                    mTouchState = STATE_X;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    //取消ListView已开始的按下/点击处理
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // Sent only to the ListView's own handling, clearing its pressed row and any
                    // pending click or long press.
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                } else {
                    mTouchState = STATE_Y;
                }
            } else if (dy > mTouchSlop) {
                mTouchState = STATE_Y;
            }
        }
        return mTouchState == STATE_X;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(ev);
                mDownHandled = true;
                if (mTouchState == STATE_SWALLOW) {
                    // Intercepting the down sends it and the rest of the gesture to this list's
                    // onTouchEvent, so no row sees the tap that closed the menu.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkSwipe(ev)) {
                    // Intercepting now takes the rest of the gesture away from the row, which
                    // receives ACTION_CANCEL.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            //通常已在onInterceptTouchEvent中处理过
            if (!mDownHandled) {
                handleDown(ev);
            }
            mDownHandled = false;
        }
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (mTouchState == STATE_SWALLOW) {
            if (end) {
                mTouchState = STATE_NONE;
            }
            // Every event of the swallowed gesture is consumed, so it causes neither an item click
            // nor a scroll.
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            checkSwipe(ev);
        }
        if (mTouchState == STATE_X) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Dragging left raises scrollX. From 0, a finger 80px to the left gives
                // swipeTo(80); from an open 200, 50px to the right gives 150.
                mTouchView.swipeTo(mStartScroll - (int) (ev.getX() - mDownX));
            } else if (end) {
                //超过一半则打开, 否则收回
                if (mTouchView.getScrollX() > mTouchView.getMenuWidth() / 2) {
                    // For a 200px menu, scrollX 120 opens here, while exactly 100 takes the close
                    // branch since the test is strictly greater.
                    mTouchView.open();
                    mOpenView = mTouchView;
                } else {
                    mTouchView.close();
                }
                mTouchState = STATE_NONE;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 包装外部适配器: 数据相关方法全部委托, 只在getView中把行视图包进SwipeMenuLayout
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // A recycled wrapper hands its old content view to the wrapped adapter as convertView,
            // so that adapter's own view reuse still works.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                View content = mAdapter.getView(position, layout.getContentView(), parent);
                // If the wrapped adapter returned a new view instead of reusing the old one, that
                // view replaces the old content.
                if (content != layout.getContentView()) {
                    layout.setContentView(content);
                }
            } else {
                View content = mAdapter.getView(position, null, parent);
                // The menu is built only when a wrapper is created; recycled wrappers keep the
                // menu they were built with, whatever position they now show.
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(SwipeMenuListView.this, content, menu);
            }
            //重新绑定的行总是收起状态
            layout.setPosition(position);
            // Closing here, and forgetting the row if it was the open one, stops a recycled row
            // from showing another item's open menu.
            layout.close();
            if (mOpenView == layout) {
                mOpenView = null;
            }
            return layout;
        }

        @Override public ListAdapter getWrappedAdapter() { return mAdapter; }
        @Override public boolean areAllItemsEnabled() { return mAdapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return mAdapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { mAdapter.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { mAdapter.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return mAdapter.getCount(); }
        @Override public Object getItem(int position) { return mAdapter.getItem(position); }
        @Override public long getItemId(int position) { return mAdapter.getItemId(position); }
        @Override public boolean hasStableIds() { return mAdapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return mAdapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return mAdapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return mAdapter.isEmpty(); }
    }

    /**
     * 菜单项点击回调: position为行位置, index为菜单项序号
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
