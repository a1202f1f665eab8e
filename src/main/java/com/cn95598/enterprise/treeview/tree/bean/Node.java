/*
 * Represents one node of a tree built from annotated entities, holding its id, parent id, label
 * and source entity plus links to its parent and children. The parent and children links are set
 * from outside, and level, root and leaf status are derived from them on each call rather than
 * stored. Expansion and check state choose the icons a list row shows, and collapsing a node also
 * collapses its whole subtree.
 */
package com.cn95598.enterprise.treeview.tree.bean;

import com.cn95598.enterprise.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点: 由实体类中带 @TreeNodeId / @TreeNodePid / @TreeNodeLabel 注解的字段构建。
 * id 与 pId 以值比较(可能是 int 或其它类型)。
 */
public class Node {

    private Object id;
    /** 父节点 id; 在列表中找不到对应节点时本节点为根 */
    private Object pId;
    private String name;
    /** 构建本节点的原始实体 */
    private Object objBean;

    private Node parent;
    private List<Node> children = new ArrayList<Node>();

    private boolean isExpand = false;
    private boolean isCheck = false;

    public Node(Object id, Object pId, String name, Object objBean) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.objBean = objBean;
    }

    public Object getId() {
        return id;
    }

    public Object getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public Object getObjBean() {
        return objBean;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    /** 根节点为0, 每下一层加1 */
    public int getLevel() {
        // Recurses up the parent chain, so a node two links below a root gets 0 + 1 + 1 = 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * 折叠时连同所有子孙节点一起折叠
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        // Expanding changes only this node, so its children keep their own state; collapsing
        // recurses, so reopening a node shows all its descendants collapsed.
        if (!isExpand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /** 选择框图标 */
    public int getCheckIcon() {
        return isCheck ? R.drawable.tree_checked : R.drawable.tree_unchecked;
    }

    /** 展开/折叠图标; 叶子节点返回 -1 表示不显示 */
    public int getIcon() {
        if (isLeaf()) {
            // -1 is no drawable id, so a caller must test for it before using the value as an icon
            // resource.
            return -1;
        }
        return isExpand ? R.drawable.tree_ex : R.drawable.tree_ec;
    }
}
