/*
 * Supplies rows for a ListView from a list of Tb_Jpush items, passing each item's title, message,
 * formatted time and read flag to MsgRow, which builds or reuses the row view.
 */
package com.cn95598.enterprise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cn95598.enterprise.db.model.Tb_Jpush;
import com.cn95598.enterprise.util.MyTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页动态列表适配器, 每行显示标题, 内容, 时间和未读标记
 */
public class DynamicAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Tb_Jpush> datas;

    public DynamicAdapter(Context context, List<Tb_Jpush> datas) {
        this.mInflater = LayoutInflater.from(context);
        updateData(datas);
    }

    /**
     * 直接持有传入的列表(调用方会修改其中的已读状态), 需再调用notifyDataSetChanged
     */
    public void updateData(List<Tb_Jpush> datas) {
        // A null list becomes an empty one, so getCount returns 0 and the list shows its empty
        // view instead of failing.
        this.datas = datas == null ? new ArrayList<Tb_Jpush>() : datas;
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
        // Ids are plain positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Tb_Jpush bean = datas.get(position);
        return MsgRow.show(mInflater, convertView, parent,
                bean.getTitle(), bean.getMsg(), MyTimeUtils.dateFormat(bean.getTime()), bean.getIsRead());
    }
}
