/*
 * Gray centred placeholder TextView for empty lists. After bindView the list itself toggles its
 * visibility as the adapter becomes empty or not, while empty and success set it directly.
 */
package com.cn95598.enterprise.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * 列表为空时显示的提示视图
 */
public class EmptyView extends TextView {

    public static final String EMPTY_TEXT = "暂无消息";

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Text given in XML is kept, along with any gravity and color set there; these defaults
        // apply only when no text was given.
        if (TextUtils.isEmpty(getText())) {
            setText(EMPTY_TEXT);
            setGravity(Gravity.CENTER);
            setTextColor(Color.GRAY);
        }
    }

    /**
     * 绑定到列表, 作为列表的空视图
     */
    public void bindView(AbsListView list) {
        list.setEmptyView(this);
    }

    /**
     * 没有数据: 显示提示
     */
    public void empty() {
        // The text is reset in case callers changed it since.
        setText(EMPTY_TEXT);
        setVisibility(View.VISIBLE);
    }

    /**
     * 加载成功: 隐藏提示
     */
    public void success() {
        setVisibility(View.GONE);
    }
}
