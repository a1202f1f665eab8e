/*
 * Eagerly created singleton that registers a JPush alias of the form "PS_" plus a user name.
 * setTagAndAlias posts the alias to mHandler, whose handler calls JPushInterface.setAlias with the
 * application context. The callback logs success, reposts the alias after 60 s on timeout 6002,
 * and only logs other codes.
 */
package com.cn95598.enterprise.receiver;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cn95598.enterprise.application.EnterpriseApplication;
import com.cn95598.enterprise.util.LogUtil;

import java.util.Set;

/**
 * 通过接口来标识用户
 * 
 * 
 */
public class JpushMessageTagManage {

	private final static JpushMessageTagManage instance = new JpushMessageTagManage();
	
	private JpushMessageTagManage(){};

	public static JpushMessageTagManage getInstance() {
		return instance;
	}
	
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				LogUtil.d("Set tag and alias success");
				break;
			case 6002:
				LogUtil.d("Failed to set alias and tags due to timeout. Try again after 60s.");
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				break;
			default:
				LogUtil.d("Failed with errorCode = " + code);
			}
		}

	};
	private static final int MSG_SET_ALIAS = 101;

	/**
	 * Created during class initialization, so it binds to the Looper of whichever thread first
	 * loads this class.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				LogUtil.d("Set alias in handler.");
				JPushInterface.setAlias(EnterpriseApplication.mContext, (String) msg.obj, mAliasCallback);
				break;
			default:
				LogUtil.d("Unhandled msg - " + msg.what);
			}
		}
	};

	/**
	 * 设置别名
	 * 
	 * @param name
	 */
	public void setTagAndAlias(String name) {
		// For example, name "abc" gives "PS_abc"; a null or empty name sends nothing.
		String alias = "PS_" + name;
		if (!TextUtils.isEmpty(name)) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
		}
	}

}
