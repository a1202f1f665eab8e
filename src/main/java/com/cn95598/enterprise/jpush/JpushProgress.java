/*
 * Starts the JPush SDK and registers this device under the tag "PS" until one registration
 * succeeds. initJpush initializes the SDK, then checks the "isSettedID" flag in the "saveMsgPush"
 * preferences. While that flag is false, the tag set is built and a message is posted to mHandler,
 * which makes the registration call. The callback writes the flag on success and reposts the same
 * message after 5 s on timeout code 6002. Other codes are only logged, leaving the flag false so
 * the next initJpush tries again.
 */
package com.cn95598.enterprise.jpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cn95598.enterprise.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

public class JpushProgress {


	private static String JPUSH_TAG="PS";
	private HashSet<String> tag;
	private String alias = null;
	private Context context;

	public JpushProgress(Context context){
		this.context=context;
	}

	public void initJpush() {
		JPushInterface.setDebugMode(true); //调试测试阶段，设置为true，正式运营需要改为false
		JPushInterface.init(context);

		checkAliaAndTag();
	}

	private void checkAliaAndTag() {
		SharedPreferences sp = context.getSharedPreferences(
				"saveMsgPush", Context.MODE_PRIVATE);
		boolean isSettedID = sp.getBoolean("isSettedID", false);
		if (!isSettedID) {
			setAliaAndTag();
		}
	}

	private void setAliaAndTag() {
		alias = null;//目前没有使用
		tag = new HashSet<String>();
		tag.add(JPUSH_TAG);
		// Posted rather than called directly; the no-argument Handler is bound to the Looper of
		// the thread that created this object, so the JPush call runs there.
		mHandler.obtainMessage(1).sendToTarget();

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				JPushInterface.setAliasAndTags(context, alias, tag, mAliasCallback);
				break;

			default:
				break;
			}
		}
	};

	private TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				// 极光推送设置成功
				LogUtil.i("Set tag and alias success");
				LogUtil.i("alias:" + alias + "  tag:" + tags.toString());
				
				SharedPreferences sp = context.getSharedPreferences(
						"saveMsgPush", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("isSettedID", true);//已经成功设置别名和标签
				edit.commit();
				
				break;

			case 6002:
				// 超时，再次发送
				LogUtil.i("Failed to set alias and tags due to timeout. Try again after 5s.");
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 5 * 1000);
				break;
			default:
				LogUtil.i("Failed with errorCode = " + code);
			}
		}
		
	};
}
