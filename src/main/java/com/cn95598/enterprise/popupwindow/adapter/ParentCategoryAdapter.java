/*
 * Supplies rows for a ListView from ParentBean categories, showing each name and painting the row
 * at the selected position white and all others light gray.
 */
package com.cn95598.enterprise.popupwindow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.popupwindow.bean.ParentBean;

import java.util.ArrayList;

/**
 * 选择框左侧listView适配器, 被选中的行为白色背景, 其余为灰色
 */
public class ParentCategoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<ParentBean> datas;
    /** 被选中的position, -1 表示未选 */
    private int pos = -1;

    public ParentCategoryAdapter(Context context, ArrayList<ParentBean> datas) {
        this.mInflater = LayoutInflater.from(context);
        this.datas = datas == null ? new ArrayList<ParentBean>() : datas;
    }

    /**
     * Only stores the position; rows are repainted when the list next redraws, for instance after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int pos) {
        this.pos = pos;
    }

    public int getPos() {
        return pos;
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_parent_category, parent, false);
        }
        // The name view is looked up on every bind, since no holder is cached.
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_parent_category_name);
        tvName.setText(datas.get(position).getName());
        // With pos 2, only row 2 is white; with the default -1 every row is gray. Setting the
        // color on every bind also resets recycled rows.
        convertView.setBackgroundColor(position == pos ? Color.WHITE : Color.parseColor("#EEEEEE"));
        return convertView;
    }
}
