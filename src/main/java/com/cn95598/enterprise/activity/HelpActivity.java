/*
 * Shows the help and feedback screen: initView sets its layout and an action bar titled "帮助与反馈"
 * (help and feedback), whose back-icon home button finishes the activity; initData has nothing to
 * load.
 */
package com.cn95598.enterprise.activity;

import android.os.Bundle;
import android.view.View;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.actionbar.ActionBar;
import com.cn95598.enterprise.actionbar.ActionItem;
import com.cn95598.enterprise.base.BaseActivity;

public class HelpActivity extends BaseActivity {
	ActionBar mActionBar;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_help);

		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setActionbarTitle("帮助与反馈");

		mActionBar.setHomeAction(new ActionItem(R.mipmap.titlebar_icon_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}

				}));

	}

	@Override
	public void initData() {

	}

}
