/*
 * Plain holder implementing Action. Each constructor stores the listener plus whichever of mode,
 * resource id, text or view it takes, and leaves the rest null or 0. The two constructors without
 * a mode leave it null, so their items suit setHomeAction, which reads only the resource id and
 * listener.
 */
package com.cn95598.enterprise.actionbar;

import android.view.View;

public class ActionItem extends AbstractAction {

	private ActionMode mode;
	private View view;
	private int resId;
	private View.OnClickListener listener;
	private String text;

	public ActionItem(ActionMode mode, int resId, View.OnClickListener listener) {
		this.listener = listener;
		this.mode = mode;
		this.resId = resId;
	}

	/**
	 * Used with Text mode; resId stays 0, so ActionBar renders this text.
	 */
	public ActionItem(ActionMode mode, String text, View.OnClickListener listener) {
		this.listener = listener;
		this.mode = mode;
		this.text = text;
	}

	public ActionItem(ActionMode mode, View v, View.OnClickListener listener) {
		this.listener = listener;
		this.mode = mode;
		this.view = v;
	}

	public ActionItem(int resId, View.OnClickListener listener) {
		this.listener = listener;
		this.resId = resId;
	}

	public ActionItem(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public ActionMode getMode() {
		return mode;
	}

	@Override
	public int getResId() {
		return resId;
	}

	@Override
	public View.OnClickListener getListener() {
		return this.listener;
	}

	@Override
	public String getText() {
		return this.text;
	}

	@Override
	public View getView() {
		return this.view;
	}

}
