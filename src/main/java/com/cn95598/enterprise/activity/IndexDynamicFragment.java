/*
 * Shows the home screen's news list in a pull-to-refresh list and keeps it in step with a web
 * service and with incoming pushes. initData starts with an empty list and adapter. When the
 * network is up, GetDynamicData then replaces jpushList with the first fetch while a progress bar
 * is shown. Pulling down reloads from the start through GetPullDownData, and pulling up appends
 * the fetch after lastid through GetPullUpData. Each task replaces jpushList or addupjpushList off
 * the main thread and hands the result to the one DynamicAdapter in onPostExecute. Tapping an
 * unread item marks it read and lowers the activity's unread count before its link opens.
 */
package com.cn95598.enterprise.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.adapter.DynamicAdapter;
import com.cn95598.enterprise.base.BaseFragment;
import com.cn95598.enterprise.db.dao.JpushDAO;
import com.cn95598.enterprise.db.model.Tb_Jpush;
import com.cn95598.enterprise.util.CommonUtils;
import com.cn95598.enterprise.util.ToastUtil;
import com.cn95598.enterprise.web.DynamicWebService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的动态界面
 */

public class IndexDynamicFragment extends BaseFragment {

    private View view;

    //通知列表item视图
    private PullToRefreshListView lv_list;

    /**
     * Paging cursor: the msgId of the last item in jpushList. It is set after each load that
     * returns items and is passed to getDynamic on pull-up, so it stays empty until such a load.
     */
    private String lastid = "";

    private DynamicAdapter dyAdapter;

    /**
     * The list the adapter shows. The first load and pull-down replace it whole, pull-up grows it
     * at the end, and reloadMsg adds to its front.
     */
    List<Tb_Jpush> jpushList;

    /**
     * Last batch fetched by pull-up. It becomes null after a failed fetch, which onPostExecute
     * reports with a toast.
     */
    List<Tb_Jpush> addupjpushList;

    JpushDAO jpushDAO;

    ProgressBar progressBar;


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.index_item_dynamic, null);

        lv_list = (PullToRefreshListView) view.findViewById(R.id.lv_list);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        //刷新
        lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The handler is created on the main thread inside the listener, so handleMessage,
                // and with it the task's execute, also run there, as AsyncTask requires.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        new GetPullDownData().execute();
                    }
                };

                //有延时1秒的效果
                handler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Same delayed start as pull-down, but this task appends to the list instead of
                // replacing it.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        new GetPullUpData().execute();
                    }
                };

                //有延时1秒 的效果
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        });
        //item的点击事件
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取Item数据
                String url = ((Tb_Jpush) dyAdapter.getItem(position - 1)).getUrlLink();
                // PullToRefreshListView counts its header row in position, so position - 1 is the
                // adapter index: tapping the first item gives position 1 and index 0.
                int isread = ((Tb_Jpush) dyAdapter.getItem(position - 1)).getIsRead();

                // Only an unread item (isRead 0) lowers the activity's count, so tapping the same
                // item twice counts once; refreshMsg then redraws it as read.
                if (isread == 0) {
                    jpushList.get(position - 1).setIsRead(1);
                    IndexActivity indexActivity=(IndexActivity)getActivity();
                    indexActivity.reduceUnreadNews();
                    refreshMsg();
                }

                // An item with a null or empty link is only marked read and opens no page.
                if (url != null) {
                    if (!url.equals("")) {
                        Intent intent = new Intent(getActivity(), DynamicReadActivity.class);
                        intent.putExtra("urlLink", url);
                        startActivity(intent);
                    }
                }
            }
        });

        return view;
    }

    //将dp转换为像素px
    private int dp2px(int dp) {
        // Scales by screen density and truncates to an int, e.g. 90 dp at density 3 gives 270 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // The lists start empty so loadMsg can attach an adapter before any data arrives.
        jpushList = new ArrayList();
        addupjpushList = new ArrayList();

        try {
            //初始化列表适配器
            loadMsg();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //更新远程消息
        if (CommonUtils.isNetWorkConnected(mContext)) {
            // With no network, the list keeps only what loadMsg attached and a toast says so.
            new GetDynamicData().execute();
        } else {
            ToastUtil.showShort(mContext, "当前没有网络");
        }

    }

    /**
     * The adapter is created only once; each view of the tab (it is made again when the tab comes
     * back) gets it, holding the list last read. Later data reaches it through updateData.
     */
    public void loadMsg() {
        if (jpushList != null) {
            if (null == dyAdapter) {
                dyAdapter = new DynamicAdapter(mContext, jpushList);
            } else {
                dyAdapter.updateData(jpushList);
            }
            lv_list.setAdapter(dyAdapter);
        }
    }

    /**
     * Adds a pushed item at the top of the list, always as unread (0), and raises the activity's
     * unread count. Nothing happens until initData has created jpushList; any exception is printed
     * and swallowed.
     */
    public void reloadMsg(int id, String msgId, String title, String msg, long time,String urlLink,String urlCover,int isRead) {
        try {
            if (jpushList != null) {
                IndexActivity indexActivity=(IndexActivity)getActivity();
                indexActivity.addUnreadNews();
                //添加进通知列表
                Tb_Jpush news = new Tb_Jpush(id,msgId, title, msg, time,urlLink,urlCover,0);
                jpushList.add(0,news);
                dyAdapter.updateData(jpushList);
                dyAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Redraws the adapter with the current list; an empty list is left undrawn.
     */
    public void refreshMsg(){
        try {
            if (jpushList.size()>0){
                dyAdapter.updateData(jpushList);
                dyAdapter.notifyDataSetChanged();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Fetches the batch after lastid and appends it; an empty batch means everything has been
     * loaded.
     */
    class GetPullUpData extends AsyncTask<Boolean, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Boolean... params) {
            try {
                //调用异步网络获取数据
                DynamicWebService dynamicserver = new DynamicWebService();
                // On any exception addupjpushList becomes null, and the shown list is left as it
                // is.
                addupjpushList = dynamicserver.getDynamic(lastid, "10");
            } catch (Exception ex) {
                ex.printStackTrace();
                addupjpushList = null;
            }

            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            //刷新控件
            lv_list.onRefreshComplete();

            if (null==addupjpushList) {
                ToastUtil.showShort(mContext, "获取数据异常");
            }else {
                if (addupjpushList.size() > 0) {
                    //取出最后一个的Id
                    lastid = addupjpushList.get(addupjpushList.size() - 1).getMsgId();
                    jpushList.addAll(addupjpushList);
                    dyAdapter.updateData(jpushList);
                    dyAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showShort(mContext, "已加载全部");
                }
            }
        }
    }

    /**
     * Replaces the whole list with a fresh fetch; a null result string from doInBackground marks
     * failure.
     */
    class GetPullDownData extends AsyncTask<Boolean, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Boolean... params) {
            try {
                //调用异步网络获取数据
                DynamicWebService dynamicserver = new DynamicWebService();
                // Pull-down asks with an empty cursor, so the list is replaced from the start
                // rather than merged; a failed call keeps the list shown.
                List<Tb_Jpush> list = dynamicserver.getDynamic("", "");
                if (list != null) {
                    jpushList = list;
                    return "";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            //刷新控件
            lv_list.onRefreshComplete();

            if (null==result) {
                ToastUtil.showShort(mContext, "获取数据异常");
            }else {
                // An empty reply leaves lastid, the unread count and the adapter untouched.
                if (jpushList.size() > 0) {
                    //清零消息读取数量
                    IndexActivity indexActivity=(IndexActivity)mContext;
                    indexActivity.clearUnreadNews();
                    //取出最后一个的Id
                    lastid = jpushList.get(jpushList.size() - 1).getMsgId();
                    dyAdapter.updateData(jpushList);
                    dyAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /*
     * 获取网络数据的线程
     */
    class GetDynamicData extends AsyncTask<Boolean, Integer, String> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            //设置进度
            progressBar.setVisibility(View.VISIBLE);
            // The bar starts at 0 and then moves to 50 before the call and 100 after it;
            // onProgressUpdate applies each value on the main thread.
            progressBar.setProgress(0);
        }

        @Override
        protected String doInBackground(Boolean... params) {
            try {
                publishProgress(50);
                //调用异步网络获取数据
                DynamicWebService dynamicserver = new DynamicWebService();
                List<Tb_Jpush> list = dynamicserver.getDynamic("", "10");
                if (list == null) {
                    return null; // the list stays as it is
                }
                jpushList = list;

                // The 500 ms pause after reaching 100 keeps the full bar visible before
                // onPostExecute hides it.
                publishProgress(100);
                //设置延迟
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Null only when getDynamic returned null; the bar is hidden either way.
            if (null == result) {
                ToastUtil.showShort(mContext, "获取数据异常");
            } else {
                if (jpushList.size() > 0) {
                    //取出最后一个的Id
                    lastid = jpushList.get(jpushList.size() - 1).getMsgId();
                    dyAdapter.updateData(jpushList);
                    dyAdapter.notifyDataSetChanged();
                }
            }

            progressBar.setVisibility(View.GONE);
        }
    }

}
