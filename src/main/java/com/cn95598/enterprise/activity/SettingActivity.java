/*
 * Builds the settings screen: init looks up the views, wires the back action, attaches click
 * handlers and then loads stored values into the views. The message-push toggle keeps its state in
 * isMsgPush and writes it to the "saveMsgPush" preferences on every tap. The user name comes from
 * the "saveName" preferences. Logging out goes through a confirmation dialog that clears the
 * ACache, has ActivityController remove every activity and flag the app as exiting, then opens
 * LoginActivity.
 */
package com.cn95598.enterprise.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.actionbar.ActionBar;
import com.cn95598.enterprise.actionbar.ActionItem;
import com.cn95598.enterprise.base.BaseActivity;
import com.cn95598.enterprise.util.ACache;
import com.cn95598.enterprise.util.ActivityController;

/**
 * 设置主页
 */
public class SettingActivity extends BaseActivity{
	ImageView img_user,img_msgpush;
	TextView tv_username;
	RelativeLayout rlt_about,rlt_help;
	Button btn_log_out;
	ImageView btn_back;
	/**
	 * In-memory copy of the stored push setting; getSettings loads it before any tap can flip it,
	 * so the first tap inverts the stored value (default true) rather than the field's false
	 * default.
	 */
	boolean isMsgPush;
	/**
	 * action条
	 */
	private ActionBar mActionBar;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		init();		
	}

	@Override
	public void initData() {
		
	}
	private void init() {
		img_user=(ImageView)findViewById(R.id.img_user);
		img_msgpush=(ImageView)findViewById(R.id.img_msgpush);
		tv_username=(TextView)findViewById(R.id.tv_username);
		rlt_about=(RelativeLayout)findViewById(R.id.rlt_about);
		rlt_help=(RelativeLayout)findViewById(R.id.rlt_help);
		btn_log_out=(Button)findViewById(R.id.btn_log_out);
		
        
        mActionBar= (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setActionbarTitle("设置");
        // The home action only finishes this activity, returning to whatever screen started it.
        mActionBar.setHomeAction(new ActionItem(R.mipmap.titlebar_icon_back, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
        
       bindListener();
       // Runs after the findViewById calls above because it writes to img_msgpush and tv_username.
       getSettings();
	}
	/**
	 * 绑定事件
	 */
	private void bindListener(){
		img_msgpush.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The flag is inverted first so the background and the saved value both show the
				// new state; for example stored true becomes false, shows the unchecked image and
				// writes false.
				isMsgPush=!isMsgPush;
				if(isMsgPush){
					img_msgpush.setBackgroundResource(R.mipmap.toggle_btn_checked);
				}else{
					img_msgpush.setBackgroundResource(R.mipmap.toggle_btn_unchecked);
				}
				sp = getSharedPreferences("saveMsgPush",MODE_PRIVATE);
				SharedPreferences.Editor edit=sp.edit();
				edit.putBoolean("isMsgPush", isMsgPush);
				// commit writes the preference synchronously, so the new value is stored before
				// the handler returns.
				edit.commit();
			}
		});
		rlt_about.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,AboutActivity.class));
			}
		});
		rlt_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,HelpActivity.class));
			}
		});
		btn_log_out.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				exitDialog(); 
			} 
		});
	}
	/**
	 * Shared by the toggle handler and getSettings, which reassign it to whichever preferences
	 * file they open last.
	 */
	private SharedPreferences sp = null;
	/**
	 * 退出登录
	 */
	private void exitDialog(){
		new AlertDialog.Builder(this).setTitle("您确认退出吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ACache aCache=ACache.get(SettingActivity.this);
				aCache.clear();
				// Session data is cleared and the controller's activity list emptied before
				// LoginActivity is started.
				ActivityController.getInstance().removeAllActivity();
				ActivityController.getInstance().setIsAppExit(true);
				Intent loginIntent=new Intent(mContext,LoginActivity.class);
				startActivity(loginIntent);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
	/**
	 * 设置页面显示
	 */
	private void getSettings(){
		sp = getSharedPreferences("saveMsgPush",MODE_PRIVATE);
	    // A missing key reads as true, so push shows as enabled until the user turns it off.
	    isMsgPush=sp.getBoolean("isMsgPush", true);
		if(isMsgPush){
			img_msgpush.setBackgroundResource(R.mipmap.toggle_btn_checked);
		}else{
			img_msgpush.setBackgroundResource(R.mipmap.toggle_btn_unchecked);
		}
		sp = getSharedPreferences("saveName",MODE_PRIVATE);
		// Reads the "lable" entry from the same "saveName" file WelComeActivity uses for its
		// first-launch flag; an absent entry leaves the name blank.
		tv_username.setText(sp.getString("lable",""));
	}
}
