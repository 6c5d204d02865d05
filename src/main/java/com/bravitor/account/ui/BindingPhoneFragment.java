/*
 * Shows a prompt that lets the user skip or go on to bind a phone number, and hands the chosen
 * action to mainHandler. onCreate needs the listener set beforehand. onCreateView inflates the
 * layout by name, then initView finds the views and initEvent wires them. The bind button reads
 * the stored account JSON and the auto-login flag, builds a user-center URL, posts it as message 1
 * and finishes the activity; skipping posts message 0. toShowFloat separately asks for the overlay
 * permission through a dialog.
 */
package com.bravitor.account.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.listener.OnLoginFragmentListener;
import com.bravitor.account.util.AccountUtils;
import com.bravitor.account.util.MResource;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class BindingPhoneFragment extends BaseFragment {

	private String TAG = BindingPhoneFragment.class.getSimpleName();

	private View rootView;

	private TextView tv_header_back;

	private Button btn_unbinding;
	private Button btn_binding;

	/**
	 * Must be called before the fragment reaches onCreate, which throws while the listener is
	 * still null.
	 */
	public void setOnLoginFragmentListener(OnLoginFragmentListener onLoginFragmentListener){
		this.onLoginFragmentListener = onLoginFragmentListener;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (onLoginFragmentListener == null) {
			throw new RuntimeException("onLoginFragmentListener can not null");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mYDAccountCallback = LoginSDKActivity.getLoginCallback();
		getArguments();
		// The layout id is resolved by name at runtime, so a layout called yd_binding_phone must
		// exist in the application's resources.
		rootView = inflater.inflate(
				MResource.getIdByName(getActivity().getApplication(),
						"layout", "yd_binding_phone"), container,
				false);
		// initView must run first, because initEvent calls methods on the three views it finds.
		initView();
		initEvent();
		return rootView;
	}

	public void initView() {
		tv_header_back = rootView.findViewById(ResUtils.getId("tv_header_back"));
		btn_unbinding = rootView.findViewById(ResUtils.getId("btn_unbinding"));
		btn_binding = rootView.findViewById(ResUtils.getId("btn_binding"));
	}

	public void initEvent() {
		tv_header_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		btn_unbinding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// getActivity() is null once the fragment is detached; the check keeps a late
				// click from calling finish() on null.
				if(getActivity() != null) {
					mainHandler.sendEmptyMessage(0);
					getActivity().finish();// 销毁当前界面
				}
			}
		});
		btn_binding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Message activityMsg = new Message();
					Bundle b = new Bundle();
					// The saved account defaults to an empty JSON object, so with nothing saved
					// optString gives an empty name instead of throwing; a malformed saved value
					// throws JSONException and nothing is sent.
					String cur_account = PreferenceUtils.getPrefString("cur_account", "{}");
					JSONObject jsonObject = new JSONObject(cur_account);
					String userName = jsonObject.optString("userName");
					boolean autoLogined = PreferenceUtils.getPrefBoolean("auto_logined", false);
					// The URL carries the flag as a number: 1 when auto_logined is stored true,
					// otherwise 0.
					int autoLogin = (autoLogined ? 1 : 0);
					String country = getLocalCountry();
					if (country != null && country.equals("CN")) {
						final String centerUrl = "https://user.account-center.example/center/v4/index.html?userName=%s&appID=%s&platform=android&autoLogin=%d&openKey=%s&page=Bindtel";
						// userName is percent-encoded for the query string, e.g. "a b" becomes
						// "a%20b", so spaces or & in a name cannot split the parameters.
						String center = String.format(centerUrl, Uri.encode(userName), AccountUtils.getAPPID(), autoLogin, AccountUtils.getOpenKey());
						b.putString("url", center);
					} else {
						final String centerUrl = "https://user.account-center.example/center/v4/index.html?userName=%s&appID=%s&platform=android&autoLogin=%d&openKey=%s&page=Bindtel";
						String center = String.format(centerUrl, Uri.encode(userName), AccountUtils.getAPPID(), autoLogin, AccountUtils.getOpenKey());
						b.putString("url", center);
					}
					activityMsg.setData(b);
					// The request is identified by what = 1 plus the URL under the "url" key of
					// the data bundle.
					activityMsg.what = 1;
					mainHandler.sendMessage(activityMsg);//打开用户中心
					getActivity().finish();// 销毁当前界面

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The orientation goes into the arguments bundle, which is kept when the fragment is
	 * recreated; the listener is not in it and must be set again.
	 */
	public static BindingPhoneFragment newInstance(int orientation) {
		BindingPhoneFragment fragment = new BindingPhoneFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("orientation", orientation);
		fragment.setArguments(bundle);
		return fragment;
	}

	@TargetApi(23)
	public void toShowFloat() {
		// Settings.canDrawOverlays exists from API 23; on older versions no dialog is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { if (!Settings.canDrawOverlays(getActivity())) { showPermissionDialog(); } }
	}

	private void showPermissionDialog() {
		// Not cancelable, so back or an outside touch cannot close it and the user must pick a
		// button.
		@SuppressLint("ResourceType") AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage("是否开启悬浮窗权限").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent oIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				// The package: URI opens the overlay setting for this app directly; the result
				// comes back to the fragment with request code 2.
				oIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));

				startActivityForResult(oIntent, 2);
				dialogInterface.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private String getLocalCountry() {
		// Takes the country of the configuration's locale, e.g. "CN" on a zh_CN device, to pick
		// the URL branch.
		Locale locale = this.getResources().getConfiguration().locale;
		return locale.getCountry();
	}



}
