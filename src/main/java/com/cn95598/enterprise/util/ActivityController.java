/*
 * Keeps one shared list of open activities in the order they were added and finishes them
 * newest-first one at a time, by reference, or all at once. It also holds a flag that starts true
 * and is read and written by callers to mark whether the app counts as exited, that is not logged
 * in.
 */
package com.cn95598.enterprise.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity任务栈管理(单例)
 */
public class ActivityController {
	private static final ActivityController instance = new ActivityController();
	private final List<Activity> activities = new ArrayList<Activity>();
	/** 是否已退出(未登录), 启动时为true */
	private boolean isAppExit = true;

	private ActivityController() {
	}

	public static ActivityController getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 关闭最后加入的Activity */
	public void removeActivity() {
		if (!activities.isEmpty()) {
			// Removes the newest entry from the list and finishes it; with an empty list nothing
			// happens.
			activities.remove(activities.size() - 1).finish();
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
		// finish is called even when the activity was not in the list.
		activity.finish();
	}

	public void removeAllActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Cleared after the loop, so the list is not changed while it is being iterated.
		activities.clear();
	}

	public boolean isAppExit() {
		return isAppExit;
	}

	public void setIsAppExit(boolean isAppExit) {
		this.isAppExit = isAppExit;
	}
}
