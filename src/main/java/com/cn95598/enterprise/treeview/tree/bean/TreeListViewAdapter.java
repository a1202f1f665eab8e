/*
 * Builds a tree from a list of entities whose fields carry the TreeNodeId, TreeNodePid and
 * TreeNodeLabel annotations, and shows it in a ListView one row per visible node. Construction
 * reads the fields by reflection into Nodes, links each node to its parent by matching values,
 * orders them depth-first while expanding the first levels, then filters to the rows whose
 * ancestors are all expanded. A row click toggles that node, rebuilds the visible list from the
 * full ordered list, calls the optional listener and refreshes the view. Subclasses supply only
 * the row view; indentation by level is added here.
 */
package com.cn95598.enterprise.treeview.tree.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 树形ListView的适配器: 把带注解的实体列表构建成树, 只显示展开路径上的节点,
 * 点击有子节点的行时展开或折叠。
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ListView mTree;

    /** 所有节点, 按树的顺序 */
    private NodeList mAllNodes;
    /** 当前可见的节点 */
    private List<Node> mNodes;

    private OnTreeNodeClickListener onTreeNodeClickListener;

    /**
     * 节点点击回调
     */
    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    /**
     * 非泛型的节点列表: 调用方以原始类型持有本适配器时, getAllNodes().get(i) 仍然得到 Node
     */
    public static class NodeList extends ArrayList<Node> {
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * @param mTree              树所在的ListView
     * @param context            上下文
     * @param datas              带注解的实体列表
     * @param defaultExpandLevel 层级小于该值的节点默认展开
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
                               int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        this.mTree = mTree;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // Order matters: sortNodes sets the default expansion, which filterVisibleNodes then reads
        // to pick the first visible rows.
        this.mAllNodes = sortNodes(convertToNodes(datas), defaultExpandLevel);
        this.mNodes = filterVisibleNodes(mAllNodes);

        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The node is read before expandOrCollapse replaces mNodes, so the listener gets
                // the clicked node and its position in the list as it was shown.
                Node node = mNodes.get(position);
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position);
                }
                // Runs after the listener so the redraw uses the rebuilt visible list and anything
                // the listener changed.
                notifyDataSetChanged();
            }
        });
    }

    /** 所有节点(按树的顺序, 含折叠中的节点) */
    public NodeList getAllNodes() {
        return mAllNodes;
    }

    /**
     * 有子节点时切换展开状态并刷新可见节点
     */
    private void expandOrCollapse(int position) {
        Node node = mNodes.get(position);
        // A leaf is not toggled and the visible list stays the same; only the listener and the
        // refresh run for it.
        if (node != null && !node.isLeaf()) {
            node.setExpand(!node.isExpand());
            // Rebuilt from the full list, not patched, so the rows keep tree order whatever was
            // opened or closed.
            mNodes = filterVisibleNodes(mAllNodes);
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so the same node gets a different id once rows above it are
        // expanded or collapsed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // 按层级缩进
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    /**
     * 反射读取注解字段生成节点, 并连接父子关系
     */
    private static <T> List<Node> convertToNodes(List<T> datas)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        // A null list gives an empty tree and an adapter with no rows.
        if (datas == null) {
            return nodes;
        }
        for (T t : datas) {
            Object id = null;
            Object pId = null;
            String label = null;
            // Only fields declared on the entity's own class are scanned, not inherited ones; if
            // two fields carry the same annotation the later one read wins, and a missing
            // annotation leaves that value null.
            for (Field f : t.getClass().getDeclaredFields()) {
                if (f.getAnnotation(TreeNodeId.class) != null) {
                    f.setAccessible(true);
                    id = f.get(t);
                } else if (f.getAnnotation(TreeNodePid.class) != null) {
                    f.setAccessible(true);
                    pId = f.get(t);
                } else if (f.getAnnotation(TreeNodeLabel.class) != null) {
                    f.setAccessible(true);
                    Object value = f.get(t);
                    // The label is any value turned into text, so an Integer field holding 5 gives
                    // the label "5".
                    label = value == null ? null : String.valueOf(value);
                }
            }
            nodes.add(new Node(id, pId, label, t));
        }
        // Compares every pair, so linking takes n squared steps; a node whose pId matches no other
        // node's id keeps no parent and becomes a root.
        for (Node n : nodes) {
            for (Node m : nodes) {
                // n != m stops a node with id equal to its own pId from becoming its own parent.
                if (n != m && sameValue(m.getId(), n.getpId())) {
                    n.setParent(m);
                    m.getChildren().add(n);
                    // Stops at the first match, so when several nodes share the wanted id only the
                    // earliest in the input becomes the parent.
                    break;
                }
            }
        }
        return nodes;
    }

    /**
     * 按树的顺序(先序)排列, 并展开层级小于 defaultExpandLevel 的节点
     */
    private static NodeList sortNodes(List<Node> nodes, int defaultExpandLevel) {
        NodeList result = new NodeList();
        // Roots are taken in input order, each followed at once by its whole subtree, with
        // children in the order they were linked.
        for (Node node : nodes) {
            if (node.isRoot()) {
                addNode(result, node, defaultExpandLevel);
            }
        }
        return result;
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel) {
        result.add(node);
        // With defaultExpandLevel 1 only roots open, so their children show; with 0 no node is
        // expanded and only roots are visible.
        if (node.getLevel() < defaultExpandLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel);
        }
    }

    /** 可见节点: 根节点, 或所有祖先都展开的节点 */
    private static List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            // A root always shows; any other node shows only if every ancestor is expanded.
            if (node.isRoot() || isParentExpand(node)) {
                result.add(node);
            }
        }
        return result;
    }

    private static boolean isParentExpand(Node node) {
        // Walks up to the root, so one collapsed ancestor anywhere above hides the node.
        for (Node p = node.getParent(); p != null; p = p.getParent()) {
            if (!p.isExpand()) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameValue(Object a, Object b) {
        // Null matches only null, so a node whose pId is null is linked under another node whose
        // id is null.
        if (a == null || b == null) {
            return a == b;
        }
        // Falls back to comparing text, so an Integer 3 matches a String "3" or a Long 3.
        return a.equals(b) || String.valueOf(a).equals(String.valueOf(b));
    }
}
