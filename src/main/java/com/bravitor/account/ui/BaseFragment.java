/*
 * Base for the account screens' fragments: holds the listener and callback fields and a
 * main-looper handler that opens URLs through the application context taken in onCreate.
 */
package com.bravitor.account.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravitor.account.listener.OnLoginFragmentListener;
import com.bravitor.account.listener.YDAccountCallback;

/**
 * 账号界面Fragment的基类
 */
public class BaseFragment extends Fragment {
	protected OnLoginFragmentListener onLoginFragmentListener;
	protected YDAccountCallback mYDAccountCallback;

	// 界面发送消息后随即关闭，所以用户中心从Application打开
	private Context mAppContext;

	/**
	 * what = 1：打开data中的"url"（用户中心）；what = 0：跳过，无需处理
	 */
	@SuppressLint("HandlerLeak")
	protected final Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// A what = 1 message must carry "url" in its data bundle.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.getData().getString("url")));
				// NEW_TASK is needed because the application context, not an activity, starts the
				// view.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mAppContext.startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler uses this context, so messages must arrive after onCreate has run.
		mAppContext = getActivity().getApplicationContext();
	}
}
