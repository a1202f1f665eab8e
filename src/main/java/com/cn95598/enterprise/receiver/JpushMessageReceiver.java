/*
 * Handles JPush broadcasts. Every broadcast is first logged through printBundle, which also
 * records the notification id, and custom messages are then turned into status-bar notifications.
 * For ACTION_MESSAGE_RECEIVED, the "isMsgPush" preference gates all work, and the extras JSON
 * supplies msgType, url, cover and originalId. WARN, NOTICE, ENERGY and EXCEPTION messages are
 * saved as Tb_Warn rows by intoNotifiDB and notified with type 1. NEWS messages become a Tb_Jpush
 * object notified with type 2. When IndexActivity.isForeground is set, the same type is
 * rebroadcast to that activity.
 */
package com.cn95598.enterprise.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.cn95598.enterprise.activity.IndexActivity;
import com.cn95598.enterprise.db.dao.JpushDAO;
import com.cn95598.enterprise.db.model.Tb_Jpush;
import com.cn95598.enterprise.db.model.Tb_Warn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 * 
 *
 */
public class JpushMessageReceiver extends BroadcastReceiver {

	/**
	 * Static, so it is shared by every receiver instance. It starts at 0 in each process and rises
	 * by one per notification, so each new notification gets its own id instead of replacing the
	 * previous one.
	 */
	private static int notifyId = 0;

	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * Set by each message branch just before use; it holds 1 for the warning-like types and 2 for
	 * news.
	 */
	private int msgType;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle runs on every broadcast, before the action check, so the push id is saved
		// even for actions that are otherwise ignored.
		Log.d("zhongdian", "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(context, bundle));

		if (intent.getAction().equals(
				JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
			intent.getExtras().getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH);

		} else if (intent.getAction().equals(
				JPushInterface.ACTION_MESSAGE_RECEIVED)) {
			SharedPreferences sp = context.getSharedPreferences("saveMsgPush",
					Context.MODE_PRIVATE);
			// Defaults to true: messages are processed until something stores false under this
			// key.
			boolean isMsgPush = sp.getBoolean("isMsgPush", true);
			if (isMsgPush) {
				try {
					String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
					String title = bundle.getString(JPushInterface.EXTRA_TITLE);
					JpushDAO jpushDAO = new JpushDAO(context);
					// The next news id is one past the DAO's current maximum; only the NEWS branch
					// uses it.
					int id = jpushDAO.getMaxId() + 1;
					JSONObject	json = new JSONObject(
							bundle.getString(JPushInterface.EXTRA_EXTRA));
					// optString returns an empty string for a missing key, so an absent msgType
					// matches no branch and the message is dropped silently.
					String url = json.optString("url");
					String msg_type = json.optString("msgType");

					String cover = json.optString("cover");
					String newsId = json.optString("originalId");

					Tb_Jpush news = null;
					Log.d("zhongdian", "获取消息=_" + msg + "_" + title + "_" + url);
					if ("WARN".equals(msg_type)) { // 告警
						// 入库
						intoNotifiDB(context, "0", title, msg, url);
						msgType = 1;
						setNotification(context, title, msg, msgType);
						if (IndexActivity.isForeground) {
							Intent msgIntent = new Intent(
									IndexActivity.MESSAGE_RECEIVED_ACTION);
							msgIntent.putExtra("msgtype", msgType);
							// Only the NEWS branch builds a Tb_Jpush, so for this and the other
							// warning-like types the data extra is null.
							msgIntent.putExtra("data", news);
							context.sendBroadcast(msgIntent);
						}
					} else if ("NEWS".equals(msg_type)) { // 新闻
						long time = System.currentTimeMillis();
						news = new Tb_Jpush(id, newsId,
								title, msg, time, url, cover, 0);
						msgType = 2;
						setNotification(context, title, msg, msgType);
						if (IndexActivity.isForeground) {
							Intent msgIntent = new Intent(
									IndexActivity.MESSAGE_RECEIVED_ACTION);
							msgIntent.putExtra("msgtype", msgType);
							msgIntent.putExtra("data", news);
							context.sendBroadcast(msgIntent);
						}
					} else if ("NOTICE".equals(msg_type)) { // 通知
						// 入库
						intoNotifiDB(context, "0", title, msg, url);
						msgType = 1;
						setNotification(context, title, msg, msgType);
						if (IndexActivity.isForeground) {
							Intent msgIntent = new Intent(
									IndexActivity.MESSAGE_RECEIVED_ACTION);
							msgIntent.putExtra("msgtype", msgType);
							msgIntent.putExtra("data", news);
							context.sendBroadcast(msgIntent);
						}
					} else if ("ENERGY".equals(msg_type)) { // 能耗
						// 入库
						intoNotifiDB(context, "0", title, msg, url);
						msgType = 1;
						setNotification(context, title, msg, msgType);
						if (IndexActivity.isForeground) {
							Intent msgIntent = new Intent(
									IndexActivity.MESSAGE_RECEIVED_ACTION);
							msgIntent.putExtra("msgtype", msgType);
							msgIntent.putExtra("data", news);
							context.sendBroadcast(msgIntent);
						}
					} else if ("EXCEPTION".equals(msg_type)) { // 异常
						// 入库
						intoNotifiDB(context, "0", title, msg, url);
						msgType = 1;
						setNotification(context, title, msg, msgType);
						if (IndexActivity.isForeground) {
							Intent msgIntent = new Intent(
									IndexActivity.MESSAGE_RECEIVED_ACTION);
							msgIntent.putExtra("msgtype", msgType);
							msgIntent.putExtra("data", news);
							context.sendBroadcast(msgIntent);
						}
					}

				} catch (JSONException e) {
					// Reached when the extras string is not a JSON object; no notification or row
					// is created.
					Log.d("zhongdian", "Get message extra JSON error!");
				}
			}
		}
	}

	/**
	 * 状态栏通知
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param type
	 */
	private void setNotification(Context context, String title,
			String message, int type) {
		// 创建一个NotificationManager的引用
		mNotifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// A new Builder is made on each call, so no setting carries over from an earlier
		// notification.
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setSmallIcon(context.getApplicationInfo().icon); // 设置状态栏中的小图标
		// Tapping opens IndexActivity with the type, 1 or 2, in the "type" extra.
		Intent intent = new Intent(context, IndexActivity.class);
		intent.putExtra("type", type);
		// 请求码取type: 同一请求码的PendingIntent会被FLAG_UPDATE_CURRENT改成最后一条的type
		PendingIntent pendingIntent = PendingIntent.getActivity(context, type,
				intent, PendingIntent.FLAG_UPDATE_CURRENT); // 点击动作
		// 点击该notification后,跳转到首页;通知自动消失。
		mBuilder.setContentIntent(pendingIntent);
		// The counter is incremented before notify, so ids start at 1.
		notifyId++;
		mNotifyManager.notify(notifyId, mBuilder.build());
	}

	/**
	 * 新闻 入库,目前只格式化当前时间
	 * 
	 * @param context
	 * @param id
	 * @param msgid
	 * @param title
	 * @param msg
	 * @param url
	 * @param cover
	 */
	private void intoNewsDB(Context context, int id, String msgid,
			String title, String msg, String url, String cover) {
		try {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			sdf.format(new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知 入库
	 * 
	 * @param context
	 * @param msgid
	 * @param title
	 * @param msg
	 * @param url
	 */
	private void intoNotifiDB(Context context, String msgid, String title,
			String msg, String url) {
		try {
			JpushDAO jpushDAO = new JpushDAO(context);
			// Warning ids are numbered separately from news ids, one past the largest returned by
			// getWarnMaxId.
			int id = jpushDAO.getWarnMaxId() + 1;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			// Stored as text in the pattern yyyy-MM-dd HH:mm:ss, using the device's default
			// locale.
			String currentTime = sdf.format(new Date());
			// New rows start unread (0).
			int isRead = 0;
			Tb_Warn warn = new Tb_Warn(id, msgid, title, msg, currentTime, url, isRead);
			jpushDAO.addWarn(warn);
		} catch (Exception e) {
			// Any failure, including one from the DAO, is only printed, so the caller still shows
			// the notification.
			e.printStackTrace();
		}
	}

	private static String printBundle(Context context, Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is copied into the "savepushid" preferences as a string under
			// "push_id", overwriting the previous one.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
				// 标识Push ID
				SharedPreferences sp = context.getSharedPreferences(
						"savepushid", Context.MODE_PRIVATE);
				sp.edit()
						.putString("push_id", String.valueOf(bundle.getInt(key)))
						.commit();

			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty extras string is logged and skipped instead of being parsed.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.d("zhongdian", "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(
							bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						// Each JSON field is listed on its own line as the outer key, followed by
						// the inner key and its value.
						sb.append("\nkey:" + key + ", value: [" + myKey
								+ " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.d("zhongdian", "Get message extra JSON error!");
				}

			} else {
				// Any other key is read as a string.
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
