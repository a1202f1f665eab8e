/*
 * Stand-in for the push service's client library (not served by any registry): the members the
 * app calls. Registrations are kept here and answered with code 0 on the main thread; a push
 * reaches the app as a broadcast Intent with the action and extras named below. See README.md.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.stub.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.api.stub.NOTIFICATION_RECEIVED";
	public static final String EXTRA_TITLE = "stub.push.title";
	public static final String EXTRA_MESSAGE = "stub.push.message";
	public static final String EXTRA_EXTRA = "stub.push.extra";
	public static final String EXTRA_NOTIFICATION_ID = "stub.push.notification_id";
	public static final String EXTRA_CONNECTION_CHANGE = "stub.push.connection_change";
	public static final String EXTRA_RICHPUSH_HTML_PATH = "stub.push.richpush_html_path";

	private static String alias;
	private static Set<String> tags = new LinkedHashSet<String>();

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	/** A null alias or tags leaves the kept value as it was. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			JPushInterface.tags = new LinkedHashSet<String>(tags);
		}
		answer(callback);
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		setAliasAndTags(context, alias, null, callback);
	}

	public static String getAlias() {
		return alias;
	}

	public static Set<String> getTags() {
		return tags;
	}

	private static void answer(final TagAliasCallback callback) {
		final String alias = JPushInterface.alias;
		final Set<String> tags = new LinkedHashSet<String>(JPushInterface.tags);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
