/*
 * Shows stored warning notices in a swipe-to-delete list backed by JpushDAO and keeps the
 * activity's read state in step. initData calls loadMsg, which reads every warning and builds or
 * refills the single JpushMsgAdapter. Swiping an item reveals a delete button that marks it read
 * in IndexActivity, deletes its row and reloads. Tapping an item marks it read and highlights it.
 * deleteAllData asks for confirmation before clearing the table, and jpushDAO is created lazily by
 * whichever of loadMsg, reloadMsg or refreshMsg runs first.
 */
package com.cn95598.enterprise.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.adapter.JpushMsgAdapter;
import com.cn95598.enterprise.base.BaseFragment;
import com.cn95598.enterprise.customview.EmptyView;
import com.cn95598.enterprise.db.dao.JpushDAO;
import com.cn95598.enterprise.db.model.Tb_Warn;
import com.cn95598.enterprise.lib.swipemenu.SwipeMenu;
import com.cn95598.enterprise.lib.swipemenu.SwipeMenuCreator;
import com.cn95598.enterprise.lib.swipemenu.SwipeMenuItem;
import com.cn95598.enterprise.lib.swipemenu.SwipeMenuListView;
import com.cn95598.enterprise.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的通知界面
 */

public class IndexMsgFragment extends BaseFragment {


    //通知列表
    SwipeMenuListView lv_jpushmsg;

    //通知列表的数据适配器
    JpushMsgAdapter jpushWarnAdapter;

    /**
     * Latest read of the warning table; deleteAllData uses its size to decide whether there is
     * anything to delete.
     */
    List<Tb_Warn> jpushList;

    JpushDAO jpushDAO;

    private EmptyView mEmpty;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.index_item_msg, null);

        lv_jpushmsg = (SwipeMenuListView) view.findViewById(R.id.lv_jpush_msg);

        mEmpty=(EmptyView)view.findViewById(R.id.empty_view);

        //将EmptyView绑定到ListView
        mEmpty.bindView(lv_jpushmsg);

        //创建一个SwipeMenuCreator
        SwipeMenuCreator creator=new SwipeMenuCreator() {

            // Exactly one item is added, so index 0 in onMenuItemClick is always this delete
            // button.
            @Override
            public void create(SwipeMenu menu) {

                //创建一个选项
                SwipeMenuItem deleteItem=new SwipeMenuItem(
                        getActivity());
                //设置一个背景颜色
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                //设置选项宽度
                deleteItem.setWidth(dp2px(90));
                //设置一个图标
                deleteItem.setIcon(R.mipmap.ic_delete);

                //添加进去
                menu.addMenuItem(deleteItem);

            }
        };

        //设置创立选项的init
        lv_jpushmsg.setMenuCreator(creator);

        //侧滑后的选项点击事件
        lv_jpushmsg.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // 哪一个item

                switch (index){
                    // The warning is marked read in the activity before its row is deleted, then
                    // reloadMsg rereads the table so the list and mEmpty match it.
                    case 0:
                        //删除操作
                        int warnId=((Tb_Warn) jpushWarnAdapter.getItem(position)).getId();
                        IndexActivity indexActivity=(IndexActivity)getActivity();
                        indexActivity.setWarnMsgRead(warnId);
                        jpushDAO.deleteWarn(warnId);
                        reloadMsg();
                }

                return false;
            }
        });

        // Here position is used directly as the adapter index, with no header offset.
        lv_jpushmsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取Item数据

                int warnId= ((Tb_Warn) jpushWarnAdapter.getItem(position)).getId();
                IndexActivity indexActivity=(IndexActivity)getActivity();
                indexActivity.setWarnMsgRead(warnId);
                // The id is set before the reload so the redraw picks up the selected warning.
                jpushWarnAdapter.setSelectedId(warnId);
                reloadMsg();

            }
        });
        return view;
    }

    //将dp转换为像素px
    private int dp2px(int dp){
        // Truncates toward zero, e.g. 90 dp at density 1.5 gives 135 px for the delete button.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void initData(Bundle savedInstanceState){

        // Starts empty so deleteAllData still has a size to check if loadMsg throws.
        jpushList=new ArrayList();

        try {
            //初始化本地数据
            loadMsg();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void deleteAllData(){
        // With nothing loaded, only a toast is shown and no dialog opens.
        if (jpushList.size()>0){
            new AlertDialog.Builder(getActivity())
                    .setTitle("您确认全部删除？")
                    .setPositiveButton("确认",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //用户选择了确认后的操作
                            jpushDAO.deleteAllWarn();
                            // The reload runs right after the table is cleared so the list empties
                            // at once; then every warning is marked read in the activity.
                            reloadMsg();
                            IndexActivity indexActivity=(IndexActivity)getActivity();
                            indexActivity.setAllWarnMsgRead();
                            ToastUtil.showShort(mContext, "删除成功");
                        }
                    }).setNegativeButton("取消",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //用户选择了取消的操作

                }
            }).show();
        }else{
            ToastUtil.showShort(mContext, "还没有推送的数据");
        }
    }

    /**
     * mEmpty is the list's empty view, so after success() the list shows it again when the
     * reloaded list is empty (all deleted).
     */
    public void reloadMsg(){
        try {
            //每次都要重新刷新
            if (jpushDAO==null){
                jpushDAO=new JpushDAO(getActivity());
            }
            // Passes 0 and the table's row count, e.g. 7 rows gives getWarnData(0, 7), so every
            // stored warning is read.
            jpushList=jpushDAO.getWarnData(0,jpushDAO.getWarnCount());
            if (jpushList!=null){
                mEmpty.success();
                jpushWarnAdapter.setData(jpushList);
                jpushWarnAdapter.notifyDataSetChanged();
            }else{
                mEmpty.empty();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same read as reloadMsg, but an empty list, not only a null one, switches to the empty view;
     * the count is also logged.
     */
    public void refreshMsg(){
        try {
            //每次都要重新刷新
            if (jpushDAO==null){
                jpushDAO=new JpushDAO(getActivity());
            }
            jpushList=jpushDAO.getWarnData(0,jpushDAO.getWarnCount());
            Log.d("zhongdian","消息"+jpushDAO.getWarnCount());
            if (jpushList!=null&&jpushList.size()>0){
                mEmpty.success();
                jpushWarnAdapter.setData(jpushList);
                jpushWarnAdapter.notifyDataSetChanged();
            }else{
                mEmpty.empty();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Unlike the reload methods it never calls mEmpty, and a null read leaves any adapter already
     * attached unchanged.
     */
    public void loadMsg(){
        try {
            if (jpushDAO==null){
                jpushDAO=new JpushDAO(getActivity());
            }
            jpushList=jpushDAO.getWarnData(0,jpushDAO.getWarnCount());
            if (jpushList!=null){
                // The adapter is built once around the first list; on later calls (a push, the
                // tab's view made again) it is given the newly read list and reattached.
                if (null == jpushWarnAdapter) {
                    jpushWarnAdapter = new JpushMsgAdapter(getActivity(), jpushList);
                } else {
                    jpushWarnAdapter.setData(jpushList);
                }

                // Set again on every call so a newly made view gets the shared adapter.
                lv_jpushmsg.setAdapter(jpushWarnAdapter);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
