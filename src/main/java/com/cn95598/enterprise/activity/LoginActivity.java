/*
 * Login screen that restores the saved user name and, if remembered, the password. On the login
 * button it checks the input, shows a loading dialog and registers push tags through JPush before
 * it contacts the login service. setTag posts the comma-split user name to mHandler, which calls
 * setAliasAndTags, and mTagsCallback starts GetLoginData on success when a network is present.
 * That task calls LoginWebService off the UI thread; on status 1 it saves preferences, opens
 * IndexActivity and removes this activity through ActivityController. username, pwd, imei and dlg
 * are shared across these steps.
 */
package com.cn95598.enterprise.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.customview.ClearEditText;
import com.cn95598.enterprise.dialog.LoadingDialogFragment;
import com.cn95598.enterprise.receiver.JpushMessageTagManage;
import com.cn95598.enterprise.util.ActivityController;
import com.cn95598.enterprise.util.CommonUtils;
import com.cn95598.enterprise.util.LogUtil;
import com.cn95598.enterprise.util.ToastUtil;
import com.cn95598.enterprise.web.LoginWebService;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 登录页面
 */
public class LoginActivity extends InstrumentedActivity {
    /**
     * Stored under isMemory in the saveName preferences to record whether the password is
     * remembered.
     */
    static String YES = "yes";
    static String NO = "no";
    private String username, imei;
    private String pwd;
    private ClearEditText ed_user_name, ed_pwd;
    private Button btn_Login;
    private ImageView cbx_savepwd;
    private TextView tv_login_save_pwd;
    /**
     * Value read back from preferences; isSetMemory is the live checkbox state that savePwd acts
     * on.
     */
    private String isMemory = "";// 是否记住密码
    private boolean isSetMemory = false;
    private SharedPreferences sp = null;
    LoadingDialogFragment dlg;
    /**
     * The what code for mHandler messages that carry a tag set to register.
     */
    private static final int MSG_SET_TAGS = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // 添加到activity 任务栈管理
        ActivityController.getInstance().addActivity(this);
        ed_user_name = (ClearEditText) findViewById(R.id.ed_user_name);
        ed_pwd = (ClearEditText) findViewById(R.id.ed_pwd);
        btn_Login = (Button) findViewById(R.id.btn_Login);
        cbx_savepwd = (ImageView) findViewById(R.id.cbx_savepwd);
        tv_login_save_pwd = (TextView) findViewById(R.id.tv_login_save_pwd);
        // Turns on app debug logging and JPush debug mode, then initialises JPush before any tag
        // call can be made.
        LogUtil.DEBUG = true;
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // Runs after the views are bound, because getSharedPre writes into them.
        getSharedPre();
        getImei();// 获取手机的IMEI
    }

    // 设置密码是否被保存
    public void setSavePwd(View view) {
        // Toggles isSetMemory and the checkbox look; nothing is saved until a login succeeds.
        if (!isSetMemory) {
            tv_login_save_pwd.setTextColor(Color.parseColor("#76D13D"));
            cbx_savepwd.setBackgroundResource(R.mipmap.icon_ok_login);
            isSetMemory = true;
        } else {
            tv_login_save_pwd.setTextColor(Color.parseColor("#cdcdcd"));
            cbx_savepwd.setBackgroundResource(R.mipmap.icon_ok_login_pre);
            isSetMemory = false;
        }
    }

    /**
     * 登陆按钮的作用
     *
     * @param view
     */
    public void OnBtnLoginClick(View view) {
        // Kept in fields because setTag and GetLoginData read username and pwd later, after the
        // push callback returns.
        username = ed_user_name.getText().toString();
        pwd = ed_pwd.getText().toString();
        if (username.isEmpty()) {
            ToastUtil.showShort(this, "请输入用户名");
        } else if (pwd.isEmpty()) {
            ToastUtil.showShort(this, "请输入密码");
        } else {
            // The dialog stays up until mTagsCallback or GetLoginData dismisses it.
            dlg = LoadingDialogFragment.newInstance("正在登陆,请稍后...");
            dlg.show(getFragmentManager(), "dialog");
            // Login does not start here; it follows only after setAliasAndTags reports code 0.
            setTag();
        }
    }

    /**
     * 获取上次保存的用户名和密码
     */
    private void getSharedPre() {
        sp = getSharedPreferences("saveName", MODE_PRIVATE);// 存到本地的一个文件中
        // Defaults to NO when nothing has been saved; only YES restores the password and ticks the
        // checkbox.
        isMemory = sp.getString("isMemory", NO);
        if (isMemory.equals(YES)) {
            ed_pwd.setText(sp.getString("password", ""));
            cbx_savepwd.setBackgroundResource(R.mipmap.icon_ok_login);
            tv_login_save_pwd.setTextColor(Color.parseColor("#76D13D"));
            isSetMemory = true;
        }
        // The user name is restored whether or not the password is remembered.
        ed_user_name.setText(sp.getString("name", ""));
    }

    /**
     * 保存密码
     */
    private void savePwd() {
        // Both branches store the name. When the password is not remembered, any stored password
        // entry stays in place but is not read back, because isMemory becomes NO.
        if (isSetMemory) {
            sp = getSharedPreferences("saveName", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("name", ed_user_name.getText().toString());
            editor.putString("password", ed_pwd.getText().toString());
            editor.putString("isMemory", YES);
            editor.commit();
        } else if (!isSetMemory) {
            sp = getSharedPreferences("saveName", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("name", ed_user_name.getText().toString());
            editor.putString("isMemory", NO);
            editor.commit();
        }
    }

    /**
     * 获取手机标识符IMEI
     */
    public void getImei() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // If the lookup throws, the exception is logged and imei keeps its earlier value, null
            // since this runs once from onCreate, and that value is sent with the login.
            imei = telephonyManager.getDeviceId();
            Log.d("zhongdian", imei);
        } catch (Exception ex) {
            LogUtil.i(ex.getMessage());
        }
    }

    /**
     * 检验网络是否可用
     *
     * @param context
     * @return
     */
    public boolean isConnected(Context context) {
        // 获取手机所有连接管理对象，包括各种wifi等连接状态
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理对象
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // 判断当前网络是否已连接
        return info != null && info.isConnected();
    }

    /**
     * Created on the thread that builds the activity, so tag registration and its delayed retries
     * run on that thread's looper.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_TAGS: {
                    LogUtil.d("login", "Set tags in handler.");
                    // Passes null as the alias and the message's set as the tags; the result comes
                    // back through mTagsCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
                }
                default:
            }
        }
    };
    /**
     * The result code decides the login path: 0 goes on to login, 6002 retries, and any other code
     * ends the attempt.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    String logs = "Set tag and alias success";
                    Log.d("zhongdian", logs);
                    // The network is checked again because time has passed since the button press;
                    // without one, the dialog closes and no login runs.
                    if (!CommonUtils.isNetWorkConnected(LoginActivity.this)) {
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        ToastUtil.showShort(getApplicationContext(), "当前没有网络");
                    } else {
                        new GetLoginData().execute();
                    }
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtil.d("tag", logs);
                    if (isConnected(getApplicationContext())) {
                        // Re-sends the same tag set through MSG_SET_TAGS after 1000*6 = 6000 ms;
                        // this repeats for each 6002 result while a network is present.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 6);
                    } else {
                        // Without a network the dialog is closed, and the only trace is a log
                        // line.
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        LogUtil.i("tag", "No network");
                    }
                    break;

                default:
                    // Any other code closes the dialog and asks the user to exit and retry.
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    ToastUtil.showShort(LoginActivity.this, "推送标签设置失败,请退出重试");
                    logs = "Failed with errorCode = " + code;
                    LogUtil.d("tag", logs);
            }

        }

    };

    /**
     * 设置推送标签的入口控制方法
     */
    private void setTag() {
        // OnBtnLoginClick already rejects an empty user name before calling this.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showShort(this, "没有获取到标签数据");
            return;
        }
        // Each comma-separated part becomes a tag; LinkedHashSet drops duplicates and keeps their
        // order, so "a,b,a" gives [a, b].
        String[] sArray = username.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            tagSet.add(sTagItme);
        }
        //调用JPush API设置Tag
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }

    /**
     * 与后台API接口的异步处理类
     */
    class GetLoginData extends AsyncTask<Boolean, Integer, HashMap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread; params are not read, and the service gets the shared username,
         * pwd and imei.
         */
        @Override
        protected HashMap doInBackground(Boolean... params) {
            LoginWebService loginService = new LoginWebService();
            return loginService.getLoginMsg(username, pwd, imei);
        }

        @Override
        protected void onPostExecute(HashMap hashmap) {
            if (dlg != null) {
                dlg.dismiss();
            }
            // Success needs a non-null map whose status unboxes to 1; a null map or any other
            // status shows the failure toast.
            if (hashmap != null && (int) hashmap.get("status") == 1) {
                // savePwd runs only here, so a failed login never changes what is remembered.
                savePwd();
                ToastUtil.showLong(getApplicationContext(), "登录成功");
                // The response must contain name, because toString() is called on it.
                saveName(hashmap.get("name").toString());
                ActivityController.getInstance().setIsAppExit(false);
                // Sets the tag and alias again, this time through JpushMessageTagManage with the
                // user name.
                JpushMessageTagManage.getInstance().setTagAndAlias(username);
                Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
                startActivity(intent);
                //移除此次activity
                ActivityController.getInstance().removeActivity();
            } else {
                ToastUtil.showLong(getApplicationContext(), "登录失败");
            }
        }

        /**
         * Stores the returned name under the key lable in the same saveName preferences that hold
         * the credentials.
         */
        private void saveName(String name) {
            sp = getSharedPreferences("saveName", MODE_PRIVATE);// 存到本地的一个文件中
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("lable", name);
            editor.commit();
        }
    }
}
