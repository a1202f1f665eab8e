/*
 * Holds one left-hand (first-level) option of a selection box: an id, a display name and a
 * category tag, all set once in the constructor, with name and lable readable through getters.
 */
package com.cn95598.enterprise.popupwindow.bean;

/**
 * 选择框左侧(一级)选项
 */
public class ParentBean {

    private int id;
    private String name;
    /** 类别标识, 如 "pl" 负荷、"ul" 电压 */
    private String lable;

    public ParentBean(int id, String name, String lable) {
        this.id = id;
        this.name = name;
        this.lable = lable;
    }

    public String getName() {
        return name;
    }

    public String getLable() {
        return lable;
    }
}
