/*
 * Single-method callback: create receives a SwipeMenu and returns nothing.
 */
package com.cn95598.enterprise.lib.swipemenu;

/**
 * 侧滑菜单创建器
 *
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
