/*
 * Writes debug and info log lines through android.util.Log only while the public DEBUG switch is
 * true, under a fixed tag unless one is given; String.valueOf turns a null message into the text
 * null instead of failing.
 */
package com.cn95598.enterprise.util;

import android.util.Log;

/**
 * 日志工具, DEBUG为true时输出
 */
public class LogUtil {
	public static boolean DEBUG = false;
	private static final String TAG = "zhongdian";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
