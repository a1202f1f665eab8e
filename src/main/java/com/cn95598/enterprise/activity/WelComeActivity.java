/*
 * Chooses the launch path from the "isFirst" flag in the "saveName" preferences. On the first
 * launch it clears the flag, fades ll_bg from 0.3 to full opacity over DELAY_TIME milliseconds and
 * opens IndexActivity when the fade ends; on later launches it goes straight to LoginActivity and
 * finishes.
 */
package com.cn95598.enterprise.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.base.BaseActivity;

/**
 * 欢迎页
 */
public class WelComeActivity extends BaseActivity { 
	/**
	 * 启动动画时长
	 */
	private static int DELAY_TIME=2000;
	/**
	 * 存储数据 首次启动标志
	 */
	private SharedPreferences sp=null;
	private LinearLayout ll_bg;
	/**
	 * 启动界面动画
	 */
	private AlphaAnimation alphaAnimation;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_welcome);
		ll_bg=(LinearLayout)findViewById(R.id.ll_bg);
		sp = getSharedPreferences("saveName",MODE_PRIVATE);
		alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
		alphaAnimation.setDuration(DELAY_TIME);
		if(sp.getBoolean("isFirst", true)){
			// The flag is committed before the animation starts, so even if the app is closed
			// mid-fade the next launch takes the LoginActivity branch.
			sp.edit().putBoolean("isFirst", false).commit();
			//设置启动界面透明渐变动画
			ll_bg.startAnimation(alphaAnimation);
		}else{
	        startActivity(new Intent(mContext, LoginActivity.class));
	        finish();
		}
		
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The end of the fade is the only route from this screen to IndexActivity; finish
				// removes the welcome screen from the back stack.
				ll_bg.clearAnimation();
				Intent intent = new Intent(mContext,
						IndexActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	@Override
	public void initData() {
		
	}
}
