/*
 * Second-level option whose id, name and parent id are fixed at construction. Only the check flag
 * changes, through setCheck, and ChildrenCategoryAdapter draws it as a checked or unchecked icon.
 */
package com.cn95598.enterprise.popupwindow.bean;

/**
 * 选择框右侧(二级)选项, pid 为所属 ParentBean 的 id
 */
public class ChildBean {

    private int id;
    private String name;
    private int pid;
    /** 是否已选择 */
    private boolean check = false;

    public ChildBean(int id, String name, String label, int pid) {
        this.id = id;
        this.name = name;
        this.pid = pid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPid() {
        return pid;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
