/*
 * Holds one monitoring point for a tree view: an id, a parent id and a name, tagged with runtime
 * annotations marking them as node id, parent id and label, plus a public wiringWay value.
 */
package com.cn95598.enterprise.treeview.bean;

import com.cn95598.enterprise.treeview.tree.bean.TreeNodeId;
import com.cn95598.enterprise.treeview.tree.bean.TreeNodeLabel;
import com.cn95598.enterprise.treeview.tree.bean.TreeNodePid;

import java.io.Serializable;

/**
 * 监测点树状信息
 */
public class MonitorBean implements Serializable {

    @TreeNodeId
    private int _id;
    @TreeNodePid
    private int parentId;
    @TreeNodeLabel
    private String name;
    public int wiringWay;

    public MonitorBean(int _id, int parentId, String name, int wiringWay) {
        super();
        this._id = _id;
        this.parentId = parentId;
        this.name = name;
        this.wiringWay = wiringWay;
    }

    /**
     * Leaves wiringWay at its default of 0.
     */
    public MonitorBean(int _id, int parentId, String name) {
        super();
        this._id = _id;
        this.parentId = parentId;
        this.name = name;
    }


}
