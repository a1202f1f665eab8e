/*
 * Application class that runs once per process: it publishes itself through the static mContext,
 * starts push setup through JpushProgress and reads the build channel from manifest meta-data.
 */
package com.cn95598.enterprise.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cn95598.enterprise.jpush.JpushProgress;

public class EnterpriseApplication extends Application {
	public static Context mContext;
	/**
	 * Static base URLs held as mutable public fields, readable from anywhere in the app.
	 */
	public static String BigIP="http://m.service.example";
	public static String DONTAIIP="http://msg.service.example";
	@Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        new JpushProgress(this).initJpush();
        try {
			// channel takes the APP_CHANNEL meta-data from the manifest. It stays null if the package
			// lookup throws.
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			channel=info.metaData.getString("APP_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
	String channel;
}
