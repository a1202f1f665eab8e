/*
 * Shows the about screen: initView sets the layout and an action bar titled "关于" (About), whose
 * back-icon home button finishes the activity; initData has nothing to load.
 */
package com.cn95598.enterprise.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.actionbar.ActionBar;
import com.cn95598.enterprise.actionbar.ActionItem;
import com.cn95598.enterprise.base.BaseActivity;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {
	private ActionBar mActionBar;
	ImageView iv_back;

	@Override
	public void initView(Bundle savedInstanceState) {

		setContentView(R.layout.activity_about);
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setActionbarTitle("关于");

		mActionBar.setHomeAction(new ActionItem(R.mipmap.titlebar_icon_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Finishing returns to whichever screen started this one.
						finish();
					}

				}));

	}

	@Override
	public void initData() {

	}

}
