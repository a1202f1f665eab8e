/*
 * Fills the shared item_msg row layout. Its four child views are cached in a MsgRow stored as the
 * row's tag, so recycled rows skip the lookups.
 */
package com.cn95598.enterprise.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn95598.enterprise.R;

/**
 * 动态和通知列表共用的行(item_msg): 标题, 内容, 时间和未读标记
 */
final class MsgRow {
    private final TextView title;
    private final TextView msg;
    private final TextView time;
    private final View unread;

    private MsgRow(View row) {
        title = (TextView) row.findViewById(R.id.tv_msg_title);
        msg = (TextView) row.findViewById(R.id.tv_msg_text);
        time = (TextView) row.findViewById(R.id.tv_msg_time);
        unread = row.findViewById(R.id.v_msg_unread);
    }

    /**
     * 填写一行(复用convertView, 为null时新建), isRead为0时显示未读标记
     */
    static View show(LayoutInflater inflater, View convertView, ViewGroup parent,
                     String title, String msg, String time, int isRead) {
        if (convertView == null) {
            // Inflated with attachToRoot false: the parent supplies layout params, and the list
            // view itself adds the returned row.
            convertView = inflater.inflate(R.layout.item_msg, parent, false);
            convertView.setTag(new MsgRow(convertView));
        }
        MsgRow row = (MsgRow) convertView.getTag();
        row.title.setText(title);
        row.msg.setText(msg);
        row.time.setText(time);
        // Any isRead other than 0, such as 1, hides the marker with GONE, so it takes no space.
        row.unread.setVisibility(isRead == 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
