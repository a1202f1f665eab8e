/*
 * Supplies rows for a ListView from ChildBean options, showing each name with a checked or
 * unchecked tree icon taken from the bean's check flag. Each row's views are cached in a
 * ViewHolder kept as its tag.
 */
package com.cn95598.enterprise.popupwindow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.popupwindow.bean.ChildBean;

import java.util.ArrayList;

/**
 * 选择框右侧listView适配器, 每行显示名称和选择状态
 */
public class ChildrenCategoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts empty so the list can be drawn before setDatas; getCount is 0 until then.
     */
    private ArrayList<ChildBean> datas = new ArrayList<ChildBean>();

    public ChildrenCategoryAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public void setDatas(ArrayList<ChildBean> datas) {
        // The caller's list is kept as is, so setCheck calls on its beans show on the next redraw,
        // which needs notifyDataSetChanged.
        this.datas = datas == null ? new ArrayList<ChildBean>() : datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_children_category, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_children_category_name);
            holder.check = (ImageView) convertView.findViewById(R.id.iv_children_category_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChildBean bean = datas.get(position);
        holder.name.setText(bean.getName());
        // Both icons are set explicitly because a recycled row may still show the previous item's
        // state.
        holder.check.setImageResource(bean.getCheck() ? R.drawable.tree_checked : R.drawable.tree_unchecked);
        return convertView;
    }

    private static final class ViewHolder {
        TextView name;
        ImageView check;
    }
}
