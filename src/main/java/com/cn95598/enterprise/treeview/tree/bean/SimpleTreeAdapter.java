/*
 * Renders each Node of a tree list as a row with an optional icon, a label and a check image,
 * building on TreeListViewAdapter, which receives the data and the default expand level. A flag
 * given at construction decides whether non-leaf rows show the check image.
 */
package com.cn95598.enterprise.treeview.tree.bean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn95598.enterprise.R;

import java.util.List;

public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

    /**
     * When false, only leaf rows show the check image; when true, this adapter never changes the
     * check image's visibility.
     */
    private boolean isCheckVisible = false;//为false时父节点不显示选择框

    public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
                             int defaultExpandLevel, boolean isCheckVisible)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
        this.isCheckVisible = isCheckVisible;
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // New rows are inflated once and their child views cached in a ViewHolder stored as
            // the tag, so recycled rows skip the lookups.
            convertView = mInflater.inflate(R.layout.treelist_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rlt_treenode = (RelativeLayout) convertView
                    .findViewById(R.id.rlt_treenode);
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.id_treenode_icon);
            viewHolder.label = (TextView) convertView
                    .findViewById(R.id.id_treenode_label);
            viewHolder.check = (ImageView) convertView
                    .findViewById(R.id.id_treenode_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An icon of -1 means no icon; INVISIBLE rather than GONE keeps its space so labels stay
        // aligned.
        if (node.getIcon() == -1) {
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIcon());
        }

        viewHolder.label.setText(node.getName());
        viewHolder.check.setImageResource(node.getCheckIcon());

        if (!isCheckVisible) {//如果不是复选框树
            // Both branches set visibility because a recycled row may still carry the hidden state
            // from a parent node.
            if (!node.isLeaf()) {//禁用父节点的选择功能
                viewHolder.check.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.check.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private final class ViewHolder {
        ImageView icon;
        TextView label;
        ImageView check;
        RelativeLayout rlt_treenode;
    }
}
