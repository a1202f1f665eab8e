/*
 * Custom title bar view that inflates its own layout, then lets an activity set a title, label,
 * logo and home button and add or remove action items in a row. The home area and every added item
 * view carry their Action as the view tag and use this bar as their click listener, so onClick
 * reads the Action back from the tag and forwards the click to that Action's own listener.
 * inflateAction builds each item view according to the Action's mode.
 */
package com.cn95598.enterprise.actionbar;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn95598.enterprise.R;

public class ActionBar extends FrameLayout implements View.OnClickListener {

	private TextView actionbarTitle;
	private TextView actionbarLabel;
	private ImageView actionbarLogo;
	private LinearLayout mActionsView;
	private LayoutInflater mInflater;
	private FrameLayout actionbarHome;

	private RelativeLayout mCustomerView;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		// Attaches the layout to this frame first; the findViewById lookups below only find the
		// child views after this inflate.
		mInflater.inflate(R.layout.action_bar, this, true);
		
		actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionbarLabel = (TextView) findViewById(R.id.actionbar_label);
		actionbarLogo = (ImageView) findViewById(R.id.actionbar_logo);
		actionbarHome = (FrameLayout) findViewById(R.id.actionbar_home);
		mActionsView = (LinearLayout) findViewById(R.id.actionbar_actions);
		mCustomerView = (RelativeLayout) findViewById(R.id.custom_view);
		
	}

	/**
	 * Only the action's resource id and listener are used here; its mode, text and view are
	 * ignored, so a mode-less ActionItem works.
	 */
	public void setHomeAction(Action action) {
		setActionBarLogo(action.getResId());
		setActionBarHomeListener(action);
	}

	/**
	 * Makes the logo transparent but leaves the home area visible and clickable; clearHomeAction
	 * hides the area instead.
	 */
	public void removeHomeAction() {
		actionbarLogo.setImageResource(android.R.color.transparent);
	}

	public void setActionBarLogo(int resId) {
		actionbarLogo.setImageResource(resId);
	}

	public void setActionBarHomeListener(Action action) {
		actionbarHome.setTag(action);
		actionbarHome.setOnClickListener(this);
		actionbarHome.setVisibility(View.VISIBLE);
	}

	public void clearHomeAction() {
		actionbarHome.setVisibility(View.GONE);
	}

	/**
	 * Toggles only the logo; the surrounding home area and its click listener stay as they are.
	 */
	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		actionbarLogo.setVisibility(showHomeAsUp ? View.VISIBLE : View.GONE);
	}

	public void setActionbarTitle(CharSequence title) {
		actionbarTitle.setText(title);
	}

	public void setActionbarTitle(int resid) {
		actionbarTitle.setText(resid);
	}

	public TextView getActionbarTitle() {
		return actionbarTitle;
	}

	public void setActionbarLabel(int resid) {
		actionbarLabel.setText(resid);
	}

	public TextView getActionbarLabel() {
		return actionbarLabel;
	}

	public void setActionbarLabel(CharSequence label) {
		actionbarLabel.setText(label);
	}

	public ImageView getActionBarLogo() {
		return actionbarLogo;
	}

	public void setOnTitleClickListener(OnClickListener listener) {
		actionbarTitle.setOnClickListener(listener);
	}

	/**
	 * Shared by the home area and every action view. Views without an Action tag, and Actions with
	 * a null listener, are ignored; the clicked view itself is passed on to the listener.
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof Action) {
			Action action = (Action) tag;
			View.OnClickListener listener = action.getListener();
			if (listener != null) {
				listener.onClick(v);
			}
		}
	}

	public void addAction(Action action) {
		// Appends at the end: with three items present the index is 3.
		final int index = mActionsView.getChildCount();
		addAction(action, index);
	}

	/**
	 * The index must lie between 0 and the current child count, or the layout throws.
	 */
	public void addAction(Action action, int index) {
		mActionsView.addView(inflateAction(action), index);
	}

	public void removeAllActions() {
		mActionsView.removeAllViews();
	}

	public void removeActionAt(int position) {
		mActionsView.removeViewAt(position);
	}

	/**
	 * Tags are compared with equals, and ActionItem keeps Object's equals, so only the very
	 * instance passed in matches; every child tagged with it is removed.
	 */
	public void removeAction(Action action) {
		int childCount = mActionsView.getChildCount();
		// From the end, so removing a view does not shift the children still to be checked.
		for (int i = childCount - 1; i >= 0; i--) {
			View view = mActionsView.getChildAt(i);
			if (view != null) {
				Object tag = view.getTag();
				if (tag instanceof Action) {
					if (tag.equals(action)) {
						mActionsView.removeView(view);
					}
				}
			}
		}

	}

	public int getActionCount() {
		return mActionsView.getChildCount();
	}

	public View getActionView(int position) {
		return mActionsView.getChildAt(position);
	}

	/**
	 * Image mode shows getResId as an icon. Text mode shows getText parsed as HTML, or the string
	 * resource getResId when the text is null or empty. View mode uses the action's own view. A
	 * mode matching no branch, such as null, leaves view null and fails at setTag with a
	 * NullPointerException.
	 */
	private View inflateAction(Action action) {

		View view = null;
		if (action.getMode() == Action.ActionMode.Image) {
			// attachToRoot is false so the row's layout params apply while addAction alone decides
			// where the view goes.
			view = mInflater.inflate(R.layout.action_image_item, mActionsView,
					false);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.action_icon);
			imageView.setImageResource(action.getResId());
		} else if (action.getMode() == Action.ActionMode.Text) {
			view = mInflater.inflate(R.layout.action_text_item, mActionsView,
					false);
			TextView textView = (TextView) view.findViewById(R.id.action_tt);
			if (TextUtils.isEmpty(action.getText())) {
				textView.setText(action.getResId());
			} else {
				textView.setText(Html.fromHtml(action.getText()));
			}
		} else if (action.getMode() == Action.ActionMode.View) {
			view = action.getView();
		}

		// The tag is what lets onClick and removeAction find this view's Action later.
		view.setTag(action);
		view.setOnClickListener(this);
		return view;
	}

	public RelativeLayout getCustomerView() {
		return mCustomerView;
	}

}
