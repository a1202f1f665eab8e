/*
 * Describes an action bar item; its mode picks whether the resource id, the text or a supplied
 * view gets shown, plus its click listener.
 */
package com.cn95598.enterprise.actionbar;

import android.view.View;

/**
 * ActionBar Action接口，所有自定义的ActionBar Action项都需要继承此接口
 * 
 */
public interface Action {
	public enum ActionMode {
		Image, Text, View
	};

	public View.OnClickListener getListener();

	public int getResId();

	public String getText();

	public ActionMode getMode();

	public View getView();
}
