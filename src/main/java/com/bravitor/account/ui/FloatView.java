/*
 * Keeps a single floating ball in the current activity's window; the user can drag it, it snaps to
 * the nearer side on release, and after a pause it dims to an edge image. getInstance builds and
 * attaches the view only on its first call, while later calls just record the activity. Touches
 * cancel the pending hide, move the window while dragging and restart a one-shot timer on release;
 * the timer thread posts to mTimerHandler, which changes the image and alpha on that handler's
 * thread. A click posts a user-center URL as message 1 to the handler given at creation, and
 * destroy removes the view and clears the singleton.
 */
package com.bravitor.account.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravitor.account.util.AccountUtils;
import com.bravitor.account.util.GlobalUtils;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.ResUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatView implements View.OnTouchListener {
	public static final int RESULT_PAY_CANCEL = 1;

	private final int HANDLER_TYPE_CANCEL_ANIM = 101;
	private final int HANDLER_TYPE_HIDE_LOGO = 100;

	/**
	 * True when the ball sits on the right half; recomputed on release and when the hide message
	 * is handled.
	 */
	private boolean mIsRight;

	// 自动隐藏
	private boolean mCanHide = true;
	// 标记浮标是否初始化成功
	private boolean isInitSuccess = false;

	private Context mContext;
	private float mTouchStartX;
	private float mTouchStartY;
	private float mTouchCurrentX;
	private float mTouchCurrentY;
	private float mStartX;
	private float mStartY;
	private float mStopX;
	private float mStopY;
	private LinearLayout mContentLayout;
	private ImageView mIvFloatLogo;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWmParams;

	/**
	 * Screen size is read once in the constructor, so snapping keeps using the width from that
	 * moment.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	private boolean mDraging;

	private Timer mTimer;
	private TimerTask mTimerTask;

	/**
	 * Static, so the singleton outlives a single activity; init takes its WindowManager and
	 * inflater from whichever activity is set at that time.
	 */
	private static Activity mCurActivity = null;
	private static FloatView mFloatViewInstance = null;

	private GestureDetector mGestureDetector;

	private Handler mainHandler;
	
	private FloatView(Context context, Handler mainHandler) {
		this.mContext = context;
		this.mainHandler = mainHandler;
		mScreenHeight = GlobalUtils.getScreenHight(context);
		mScreenWidth = GlobalUtils.getScreenWidth(context);
		mTimer = new Timer();
	}

	/**
	 * Synchronized so two callers cannot both see a null instance and attach two views; the
	 * context and handler passed by later calls are ignored until destroy resets the instance.
	 */
	public static synchronized FloatView getInstance(Context cxt, Activity act, Handler mainHandler) {
		mCurActivity = act;
		if (mFloatViewInstance == null) {
			mFloatViewInstance = new FloatView(cxt, mainHandler);
			mFloatViewInstance.init(cxt);
		}

		return mFloatViewInstance;
	}



	/**
	 * 初始化方法
	 */
	private void init(Context context) {
		this.mContext = context;
		// The window manager comes from the activity, which ties the TYPE_APPLICATION window to
		// that activity.
		mWindowManager = (WindowManager) mCurActivity.getSystemService(Context.WINDOW_SERVICE);
		mWmParams = new WindowManager.LayoutParams();

		/**
		 * 以下都是WindowManager.LayoutParams的相关属性 具体用途请参考SDK文档
		 */
		mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION; // 设置window type
		mWmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
		// Not focusable, so key input keeps going to the activity underneath.
		mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With this gravity x is the offset from the left edge and y the offset from the vertical
		// center, which the drag and snap arithmetic rely on.
		mWmParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT; // 调整悬浮窗默认显示的位置为屏幕左侧居中

		// 设置悬浮窗的长得宽
		mWmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		mWmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		mContentLayout = new LinearLayout(mContext);

		LayoutInflater inflater = LayoutInflater.from(mCurActivity);
		// The root must be a LinearLayout and contain iv_float, whose layout params mTimerHandler
		// casts to FrameLayout params.
		mContentLayout = (LinearLayout) inflater.inflate(ResUtils.getLayout("yd_floatball_menu_view"), null);
		mIvFloatLogo = mContentLayout.findViewById(ResUtils.getId("iv_float"));
		// The touch listener sees events first; the click listener runs only when onTouch returns
		// false.
		mContentLayout.setOnTouchListener(this);
		mContentLayout.setOnClickListener(mClickListener);

		mWindowManager.addView(mContentLayout, mWmParams);

		// 注册GestureDetector对象,然后传进OnTouch事件中
		mGestureDetector = new GestureDetector(mContext, new MyOnGestureListener());
		if (mTimer == null) {
			mTimer = new Timer();
		}
		isInitSuccess = true; // 标记浮标初始化成功
		timerForHide();
	}

	private boolean isLogined() {
		return PreferenceUtils.getPrefBoolean("login_status", false);
	}

	@SuppressLint("HandlerLeak")
	final Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After removeFloatView clears mContentLayout, a late timer message is dropped here.
			if (!isInitSuccess || mContentLayout == null) {
				return;
			}
			if (msg.what == HANDLER_TYPE_HIDE_LOGO) {
				Log.e("hz", "HANDLER_TYPE_HIDE_LOGO");
			}
			// Only hides while logged in; e.g. on a 1080 px wide screen a ball at x = 540 counts
			// as right and gets the right-edge image.
			if (mCanHide && isLogined()) {
				mIsRight = mWmParams.x >= mScreenWidth / 2;

				FrameLayout.LayoutParams ivlayout = (FrameLayout.LayoutParams) mIvFloatLogo.getLayoutParams();

				if (!mIsRight) {
					mIvFloatLogo.setImageResource(ResUtils.getDrawable("yd_float_view_left"));
					ivlayout.gravity = Gravity.LEFT;
				} else {
					mIvFloatLogo.setImageResource(ResUtils.getDrawable("yd_float_view_right"));
					ivlayout.gravity = Gravity.RIGHT;
				}

				mIvFloatLogo.setLayoutParams(ivlayout);

				mWmParams.alpha = 0.7f;

				// updateViewLayout needs an attached view, so a detached one is left alone.
				if(mContentLayout.isAttachedToWindow())
					mWindowManager.updateViewLayout(mContentLayout, mWmParams);
			}
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();

			// The listener is set on mContentLayout, so the layout root itself must have the id
			// yd_float for a click to open the user center.
			if (id == ResUtils.getId("yd_float")) {
				openUserCenter();
			}
		}
	};

	/**
	 * Builds the same kind of URL as the bind button, without the page parameter, and leaves
	 * opening it to mainHandler.
	 */
	private void openUserCenter() {
		try {
			Message activityMsg = new Message();
			Bundle b = new Bundle();
			String cur_account = PreferenceUtils.getPrefString("cur_account", "{}");
			JSONObject jsonObject = new JSONObject(cur_account);
			String userName = jsonObject.optString("userName");
			boolean autoLogined = PreferenceUtils.getPrefBoolean("auto_logined", false);
			int autoLogin = (autoLogined ? 1 : 0);
			String country = getLocalCountry();
			if (country != null && country.equals("CN")) {
				final String centerUrl = "https://user.account-center.example/center/v4/index.html?userName=%s&appID=%s&platform=android&autoLogin=%d&openKey=%s";
				String center = String.format(centerUrl, Uri.encode(userName), AccountUtils.getAPPID(), autoLogin, AccountUtils.getOpenKey());
				b.putString("url", center);
			} else {
				final String centerUrl = "https://user.account-center.example/center/v4/index.html?userName=%s&appID=%s&platform=android&autoLogin=%d&openKey=%s";
				String center = String.format(centerUrl, Uri.encode(userName), AccountUtils.getAPPID(), autoLogin, AccountUtils.getOpenKey());
				b.putString("url", center);
			}
			activityMsg.setData(b);
			activityMsg.what = 1;
			mainHandler.sendMessage(activityMsg);//打开用户中心
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	private void removeTimerTask() {
		if (mTimerTask == null) {
			return;
		}
		mTimerTask.cancel();
		mTimerTask = null;
	}

	/**
	 * Cancels any pending task first, so at most one hide is queued.
	 */
	private void timerForHide() {
		mCanHide = true;
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		try {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = mTimerHandler.obtainMessage();
					message.what = HANDLER_TYPE_HIDE_LOGO;
					mTimerHandler.sendMessage(message);
					// Cancelling itself after the first run turns the periodic schedule into one
					// shot: the hide fires 6000 ms after scheduling and the 3000 ms period never
					// repeats.
					cancel();
				}
			};

			if (mCanHide) {
				// mCanHide was just set true, so this always schedules; after destroy has
				// cancelled the Timer, schedule throws and the catch below absorbs it.
				mTimer.schedule(mTimerTask, 3000 * 2, 3000);
			}

		} catch (Exception e) {

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch cancels the pending hide so the ball cannot dim while being handled; ACTION_UP
		// restarts the countdown.
		removeTimerTask();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDraging = false;
				// Raw coordinates are screen-based, so they stay valid while the window moves
				// under the finger.
				mTouchStartX = (int) event.getRawX();
				mTouchStartY = (int) event.getRawY();
				mStartX = (int) event.getRawX();
				mStartY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				 timerForHide();
				mStopX = event.getRawX();
				mStopY = event.getRawY();
				// Snaps to the nearer side: on a 1080 px screen a release at x = 600 jumps to x =
				// 1080, one at x = 400 to x = 0.
				if (mWmParams.x >= mScreenWidth / 2) {
					mWmParams.x = mScreenWidth;
					mIsRight = true;
				} else {
					mIsRight = false;
					mWmParams.x = 0;
				}
				mWmParams.alpha = 1.0f;

				mWindowManager.updateViewLayout(mContentLayout, mWmParams);
				// A move of 3 px or more on either axis, measured on the screen between down and up
				// (the ball follows the finger), counts as a drag, and a drag is no click.
				if (Math.abs(mStartX - mStopX) >= 3 || Math.abs(mStartY - mStopY) >= 3) {
					// 拖拽
					mDraging = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				mTouchCurrentX = (int) event.getRawX();
				mTouchCurrentY = (int) event.getRawY();
				// Adds the finger's movement since the previous event, then makes the current
				// point the new reference, so the ball moves exactly as far as the finger.
				mWmParams.x += mTouchCurrentX - mTouchStartX;
				mWmParams.y += mTouchCurrentY - mTouchStartY;

				// While dragging, the full ball image replaces the edge image set by the hide
				// handler.
				mIvFloatLogo.setImageResource(ResUtils.getDrawable("yd_float_view_ball"));

				mWindowManager.updateViewLayout(mContentLayout, mWmParams);

				mTouchStartX = mTouchCurrentX;
				mTouchStartY = mTouchCurrentY;

		}
		// Returning true consumes the event, so after a drag the click is suppressed; otherwise
		// the result depends on the gesture detector, and false lets the click listener run.
		return mGestureDetector.onTouchEvent(event) || mDraging;
	}
	
	/**
	 * A cancelled Timer cannot be reused, so the singleton is cleared and the next getInstance
	 * builds a fresh one.
	 */
	public void destroy(){
		mTimer.cancel();
		removeFloatView();
		mFloatViewInstance = null;
	}

	private void removeFloatView() {
		// The null and visibility checks make a second call do nothing.
		if (mContentLayout != null && mContentLayout.getVisibility() != View.GONE) {
			try {
				if (!isInitSuccess || !isLogined()) {
					Log.e("hz", "isInitSuccess = " + isInitSuccess);
				}
				mContentLayout.setVisibility(View.GONE);
				mWindowManager.removeView(mContentLayout);
				mContentLayout = null;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 自定义的手势监听类实现了OnGestureListener接口,使用注册了此监听器的GestureDetector对象来监听
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}
	}

	/**
	 * Reads the country from the stored context's configuration locale to choose the URL branch.
	 */
	private String getLocalCountry() {
		Locale locale = mContext.getResources().getConfiguration().locale;
		return locale.getCountry();
	}
}
