/*
 * Shows a cancelable, frameless loading dialog whose message comes from fragment arguments.
 * newInstance stores the text under "msg", onCreateView inflates the layout, and only once the
 * activity is created is the progress_message TextView filled, from that text or a built-in
 * default.
 */
package com.cn95598.enterprise.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn95598.enterprise.R;

/**
 * 自定义的加载进度条
 */
public class LoadingDialogFragment extends DialogFragment {

	public static LoadingDialogFragment newInstance(String msg) {
		LoadingDialogFragment f = new LoadingDialogFragment();
		Bundle argments = new Bundle();
		argments.putString("msg", msg);
		// The text goes in arguments rather than a field, so it is still there when the system
		// recreates the fragment.
		f.setArguments(argments);
		return f;
	}

	/**
	 * fragment创建时
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setCancelable(true);
		super.setStyle(DialogFragment.STYLE_NO_FRAME,
				R.style.Transparent);//透明
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.loading, container, false);
	}
	/**
	 * 当fragmnet所在的Activity onCreate方法执行完时
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView tv = (TextView) getView().findViewById(R.id.progress_message);
		Bundle argments = getArguments();
		// The default text applies only when the fragment was built without newInstance, because
		// newInstance always sets arguments.
		if (argments != null) {
			tv.setText(getArguments().getString("msg"));
		} else {
			tv.setText("正在加载,请稍后...");
		}
	}
}
