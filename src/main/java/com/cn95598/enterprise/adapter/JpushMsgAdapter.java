/*
 * Supplies rows for a ListView from Tb_Warn alerts. Each row is filled by MsgRow with the alert's
 * time run through MyTimeUtils.friendlyFormat, then tinted when the alert's id equals the id last
 * passed to setSelectedId.
 */
package com.cn95598.enterprise.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cn95598.enterprise.db.model.Tb_Warn;
import com.cn95598.enterprise.util.MyTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页通知(告警)列表适配器, 每行显示标题, 内容, 时间和未读标记;
 * setSelectedId标记的告警(最近点击的, 按id)以浅色背景高亮
 */
public class JpushMsgAdapter extends BaseAdapter {

    /**
     * Parsed once when the class loads and reused for every highlighted row.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#EEF5FD");

    private LayoutInflater mInflater;
    private List<Tb_Warn> datas;

    //被点击的告警的id, -1表示没有
    private int selectedId = -1;

    public JpushMsgAdapter(Context context, List<Tb_Warn> datas) {
        this.mInflater = LayoutInflater.from(context);
        setData(datas);
    }

    /**
     * 更换数据(不清除setSelectedId的标记), 需再调用notifyDataSetChanged
     */
    public void setData(List<Tb_Warn> datas) {
        this.datas = datas == null ? new ArrayList<Tb_Warn>() : datas;
    }

    /**
     * 标记被点击的告警(按id), 下次绘制时生效
     */
    public void setSelectedId(int id) {
        this.selectedId = id;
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
        Tb_Warn bean = datas.get(position);
        // Matching on id rather than position keeps the highlight on the same alert after setData
        // reorders or replaces the rows.
        boolean selected = bean.getId() == selectedId;
        convertView = MsgRow.show(mInflater, convertView, parent,
                bean.getTitle(), bean.getMsg(), MyTimeUtils.friendlyFormat(bean.getTime()), bean.getIsRead());
        // The background is set on every bind, including the transparent case, because a recycled
        // row may still carry the highlight from the alert it showed before.
        convertView.setBackgroundColor(selected ? COLOR_SELECTED : Color.TRANSPARENT);
        return convertView;
    }
}
