/*
 * A ViewPager with no added behavior: both constructors pass straight through, the two-argument
 * one serving inflation from XML layouts.
 */
package com.cn95598.enterprise.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页使用的ViewPager
 */
public class ViewPagerCompat extends ViewPager {

    public ViewPagerCompat(Context context) {
        super(context);
    }

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
