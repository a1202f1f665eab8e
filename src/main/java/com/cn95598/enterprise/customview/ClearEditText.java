/*
 * Extends EditText with a clear icon in the right compound-drawable slot. Focus and text changes
 * both call updateClearIcon, which shows the icon only while the field is focused and not empty. A
 * touch released over the icon empties the text.
 */
package com.cn95598.enterprise.customview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.cn95598.enterprise.R;

/**
 * 带清除按钮的输入框: 有内容且获得焦点时右侧显示清除图标, 点击图标清空内容
 */
public class ClearEditText extends EditText {

    //右侧的清除图标
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle rather than 0 keeps the platform EditText look when the view is
        // created in code.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //优先使用xml中设置的右侧图标
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_edit_clear);
        }
        // setCompoundDrawables draws with the drawable's existing bounds, so without this the icon
        // would have zero size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        updateClearIcon();
    }

    /**
     * 有内容且有焦点时显示清除图标
     */
    private void updateClearIcon() {
        if (mClearDrawable == null) {
            //父类构造中的回调, 此时还未初始化
            return;
        }
        boolean visible = hasFocus() && length() > 0;
        Drawable[] ds = getCompoundDrawables();
        if ((ds[2] != null) != visible) {
            setCompoundDrawables(ds[0], ds[1], visible ? mClearDrawable : null, ds[3]);
        }
    }

    /**
     * 清除图标当前是否可见
     */
    public boolean isClearIconVisible() {
        return getCompoundDrawables()[2] != null;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //抬起的位置落在清除图标上则清空
        if (event.getAction() == MotionEvent.ACTION_UP && isClearIconVisible()) {
            float x = event.getX();
            // The icon area runs from the inner edge of right padding plus drawable out to the
            // plain right padding. For example, width 300, paddingRight 10 and a 40px icon with no
            // drawable padding give x from 250 to 290.
            if (x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight()) {
                // Clearing the text fires onTextChanged, which hides the icon again.
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }
}
