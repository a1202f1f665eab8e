/*
 * Registers each created activity with the shared ActivityController, then runs the subclass's
 * initView with the saved state and afterwards initData.
 */
package com.cn95598.enterprise.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cn95598.enterprise.util.ActivityController;

/**
 * Activity基类: 加入任务栈管理, 依次调用initView和initData
 */
public abstract class BaseActivity extends Activity {
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ActivityController.getInstance().addActivity(this);
		// mContext is set first so both hooks may use it.
		initView(savedInstanceState);
		initData();
	}

	public abstract void initView(Bundle savedInstanceState);

	public abstract void initData();
}
