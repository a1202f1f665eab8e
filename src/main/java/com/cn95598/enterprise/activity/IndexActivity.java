package com.cn95598.enterprise.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cn95598.enterprise.Manifest;
import com.cn95598.enterprise.R;
import com.cn95598.enterprise.customview.ViewPagerCompat;
import com.cn95598.enterprise.db.dao.JpushDAO;
import com.cn95598.enterprise.db.model.Tb_Jpush;
import com.cn95598.enterprise.update.UpdateAgent;
import com.cn95598.enterprise.util.ActivityController;
import com.cn95598.enterprise.util.LogUtil;
import com.cn95598.enterprise.web.VersionWebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndexActivity extends FragmentActivity {
    TextView tv_index_title;
    ImageView img_title_setting;
    ImageView img_index_platform;
    ImageView img_index_app;
    ImageView img_index_msg;
    ImageView img_index_dynamic;
    ViewPagerCompat mViewpager;
    List<Fragment> fragmentlists;
    IndexMsgFragment indexMsgFragment;
    IndexPlatformFragment indexPlatformFragment;
    IndexAppFragment indexAppFragment;
    IndexDynamicFragment indexDynamicFragment;
    TextView tv_unread;
    TextView tv_undyread;
    //版本升级
    Thread mThread;
    Handler mHandler;
    AlertDialog mDialog = null;
    private static ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityController.getInstance().addActivity(this);
        isAppExit();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        init();
        bindListner();
        checkVersion();
        registerMessageReceiver();
    }

    private void isAppExit() {
        boolean isExit = ActivityController.getInstance().isAppExit();
        if (isExit) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            ActivityController.getInstance().removeActivity(this);
        }
    }

    private void init() {
        img_index_platform = (ImageView) findViewById(R.id.img_index_platform);
        img_index_app = (ImageView) findViewById(R.id.img_index_app);
        img_index_dynamic = (ImageView) findViewById(R.id.img_index_dynamic);
        img_index_msg = (ImageView) findViewById(R.id.img_index_msg);
        img_title_setting = (ImageView) findViewById(R.id.img_title_setting);
        tv_index_title = (TextView) findViewById(R.id.tv_index_title);
        tv_unread = (TextView) findViewById(R.id.tv_unread);
        tv_undyread = (TextView) findViewById(R.id.tv_undyread);
        mViewpager = (ViewPagerCompat) findViewById(R.id.index_viewpager);

        //推送
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

    }

    private void bindListner() {
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        tv_index_title.setText("首页");
                        img_title_setting.setVisibility(View.VISIBLE);
                        img_title_setting.setImageResource(R.mipmap.title_bar_setting_icon);
                        setOnPlatform();
                        break;
                    case 1:
                        tv_index_title.setText("应用");
                        img_title_setting.setVisibility(View.GONE);
                        setOnApp();
                        break;
                    case 2:
                        tv_index_title.setText("消息");
                        img_title_setting.setVisibility(View.VISIBLE);
                        img_title_setting.setImageResource(R.mipmap.ic_delete);
                        setOnMsg();
                        break;
                    case 3:
                        tv_index_title.setText("动态");
                        img_title_setting.setVisibility(View.GONE);
                        setOnDynamic();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isFinishing()) {
                    return;
                }
                HashMap<String, String> hashMap = (HashMap<String, String>) msg.obj;
                showDialog(hashMap);
            }
        };

        indexMsgFragment = new IndexMsgFragment();
        indexPlatformFragment = new IndexPlatformFragment();
        indexAppFragment = new IndexAppFragment();
        indexDynamicFragment = new IndexDynamicFragment();

        fragmentlists = new ArrayList<Fragment>();
        fragmentlists.add(indexPlatformFragment);
        fragmentlists.add(indexAppFragment);
        fragmentlists.add(indexMsgFragment);
        fragmentlists.add(indexDynamicFragment);
        mViewpager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager()));
        mViewpager.setCurrentItem(0);
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    public class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentlists.get(position);
        }

        @Override
        public int getCount() {
            return fragmentlists.size();
        }
    }

    //推送消息
    public static boolean isForeground = false;
    JpushDAO jpushDAO;
    private MessageReceiver mMessageReceiver;
    public static String MESSAGE_RECEIVED_ACTION = "com.cn95598.enterprise.permission.JPUSH_MESSAGE";
    public static String NOTIFICATION_RECEIVED_ACTION = "com.cn95598.enterprise.permission.JPUSH_NOTIFICATION";


    public void addUnreadNews() {
        newsUnRead = newsUnRead + 1;
        checkUnreadNewsMsg();
    }

    public void reduceUnreadNews() {
        newsUnRead = newsUnRead - 1;
        checkUnreadNewsMsg();
    }

    public void clearUnreadNews() {
        newsUnRead = 0;
        checkUnreadNewsMsg();
    }

    public void setNewsRead(int id) {
        if (jpushDAO == null) {
            jpushDAO = new JpushDAO(this);
        }
        jpushDAO.setNewsRead(id);
        checkUnreadNewsMsg();

    }

    public void setWarnMsgRead(int id) {
        if (jpushDAO == null) {
            jpushDAO = new JpushDAO(this);
        }
        jpushDAO.setWarnRead(id);
        checkUnreadWarnMsg();

    }

    public void setAllWarnMsgRead() {
        tv_unread.setVisibility(View.INVISIBLE);
        tv_unread.setText("0");
    }

    private int newsUnRead = 0;

    private void checkUnreadWarnMsg() {
        if (jpushDAO == null) {
            jpushDAO = new JpushDAO(this);
        }
        int unwarnread = jpushDAO.getUnreadWarnCount();
        if (unwarnread > 0 &&  unwarnread < 99) {
            tv_unread.setVisibility(View.VISIBLE);
            tv_unread.setText(unwarnread + "");
        }else if(unwarnread >= 99){
            tv_unread.setVisibility(View.VISIBLE);
            tv_unread.setText("99+");
        }else if(unwarnread == 0){
            tv_unread.setVisibility(View.INVISIBLE);
            tv_unread.setText("0");
        }
    }

    private void checkUnreadNewsMsg() {
        if (newsUnRead > 0 &&  newsUnRead < 99) {
            tv_undyread.setVisibility(View.VISIBLE);
            tv_undyread.setText(newsUnRead + "");
        }else if(newsUnRead >= 99){
            tv_undyread.setVisibility(View.VISIBLE);
            tv_undyread.setText("99+");
        }else if(newsUnRead == 0){
            tv_undyread.setVisibility(View.INVISIBLE);
            tv_undyread.setText("0");
        }
    }

    private void checkDBUnreadNewsMsg(){
        if(jpushDAO == null){
            jpushDAO = new JpushDAO(this);
        }
        int unread = jpushDAO.getUnreadNewsCount();
        if(unread > 0 && unread < 99){
            tv_undyread.setVisibility(View.VISIBLE);
            tv_undyread.setText(unread + "");
        }else if(unread >= 99){
            tv_undyread.setVisibility(View.VISIBLE);
            tv_undyread.setText("99+");
        }else if(unread == 0){
            tv_undyread.setVisibility(View.INVISIBLE);
            tv_undyread.setText("0");
        }
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                int msgType = intent.getExtras().getInt("msgtype");
                if (msgType == 1) {
                    checkUnreadWarnMsg();
                }
                if (indexMsgFragment != null && indexMsgFragment.isAdded() && msgType == 1) {//如果消息是警告消息，需要在消息列表中添加
                    indexMsgFragment.loadMsg();
                    indexMsgFragment.refreshMsg();
                }
                if (indexDynamicFragment != null && indexDynamicFragment.isAdded() && msgType == 2)
                {
                    Tb_Jpush jpush = (Tb_Jpush) intent.getSerializableExtra("data");
                    indexDynamicFragment.loadMsg();
                    indexDynamicFragment.reloadMsg(jpush.getId(),jpush.getMsgId(),jpush.getTitle(),jpush.getMsg(),jpush.getTime(),jpush.getUrlLink(),jpush.getCover(),jpush.getIsRead());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        isForeground = true;
        checkUnreadNewsMsg();
        checkUnreadWarnMsg();
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("zhongdian","le"+intent.getExtras().getInt("type"));
        if(intent.getExtras().getInt("type")==2){
            if(mViewpager.getCurrentItem() != 3){
                mViewpager.setCurrentItem(3);
            }

        }else if(intent.getExtras().getInt("type")==1){
            if(mViewpager.getCurrentItem() != 2){
                mViewpager.setCurrentItem(2);
            }
        }
    }

    private void checkVersion() {
        mThread = new Thread() {
            @Override
            public void run() {
                super.run();

                VersionWebService versionWebService = new VersionWebService();
                HashMap<String, String> hashMap = versionWebService
                        .getVersionInfo();

                if (hashMap != null) {
                    checkUpdate(hashMap);
                } else {
                    LogUtil.d("获取版本信息失败");
                }
            }
        };
        mThread.start();
    }

    private void checkUpdate(HashMap<String, String> hashMap) {
        mThread.interrupt();
        Looper.prepare();
        try {
            String serverVer = hashMap.get("version");
            String localVer = getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName;
            if (!serverVer.equals(localVer)) {
                mHandler.obtainMessage(1, hashMap).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog(final HashMap<String, String> hashMap) {
        mDialog = new AlertDialog.Builder(this).setCancelable(false).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.alert_dialog_style);
        TextView tv_log = (TextView) mDialog.getWindow().findViewById(
                R.id.tv_log);
        tv_log.setText(hashMap.get("log"));
        mDialog.getWindow().findViewById(R.id.tv_ok)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UpdateAgent.showProgressDialog(IndexActivity.this,
                                hashMap);
                        mDialog.dismiss();
                    }
                });
        if (hashMap.get("isForceUpdate").equals("1")) {
            mDialog.getWindow().findViewById(R.id.tv_cancle)
                    .setVisibility(View.GONE);
        } else if (hashMap.get("isForceUpdate").equals("0")) {
            mDialog.getWindow().findViewById(R.id.tv_cancle)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
        }

    }

    private void setOnPlatform() {
        img_index_platform.setImageResource(R.mipmap.tab_icon_home_p);
        img_index_app.setImageResource(R.mipmap.tab_icon02_application_n);
        img_index_msg.setImageResource(R.mipmap.tab_icon_notice_n);
        img_index_dynamic.setImageResource(R.mipmap.tab_icon_active_n);
    }

    private void setOnApp() {
        img_index_platform.setImageResource(R.mipmap.tab_icon_home_n);
        img_index_app.setImageResource(R.mipmap.tab_icon02_application_p);
        img_index_msg.setImageResource(R.mipmap.tab_icon_notice_n);
        img_index_dynamic.setImageResource(R.mipmap.tab_icon_active_n);
    }

    private void setOnMsg() {
        img_index_platform.setImageResource(R.mipmap.tab_icon_home_n);
        img_index_app.setImageResource(R.mipmap.tab_icon02_application_n);
        img_index_msg.setImageResource(R.mipmap.tab_icon_notice_p);
        img_index_dynamic.setImageResource(R.mipmap.tab_icon_active_n);
    }

    private void setOnDynamic() {
        img_index_platform.setImageResource(R.mipmap.tab_icon_home_n);
        img_index_app.setImageResource(R.mipmap.tab_icon02_application_n);
        img_index_msg.setImageResource(R.mipmap.tab_icon_notice_n);
        img_index_dynamic.setImageResource(R.mipmap.tab_icon_active_p);
    }

    public void OnBtnSettingClick(View v) {
        if (mViewpager.getCurrentItem() == 0) {
            startActivity(new Intent(IndexActivity.this, SettingActivity.class));
        } else if(mViewpager.getCurrentItem() == 2){
            if(indexMsgFragment != null && indexMsgFragment.isAdded()) {
                indexMsgFragment.deleteAllData();
            }
        }
    }

    public void OnPlatformClick(View v) {
        mViewpager.setCurrentItem(0, false);
    }

    public void OnAppClick(View v) {
        mViewpager.setCurrentItem(1, false);
    }

    public void OnMsgClick(View v) {
        mViewpager.setCurrentItem(2, false);
    }

    public void OnDynamicClick(View v) {
        mViewpager.setCurrentItem(3, false);
    }

    /** 双击两次退出Activity */
    private long firstTime = 0;
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                /** 双击返回键退出程序 */
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序",
                            Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                } else {
                    ActivityController.getInstance().removeAllActivity();
                    ActivityController.getInstance().setIsAppExit(true);
                    handled = super.onKeyUp(keyCode, event);
                }
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }
}
