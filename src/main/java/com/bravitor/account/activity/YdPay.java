/*
 * Entry point for a payment SDK. init stores the app id and key, registers the app's package name
 * and signature with the server through YdPayHttpUsage, and builds a JSON block of device, app and
 * account details kept in static state. pay checks that init has run, validates the order fields,
 * drops calls within 200 ms of the last accepted one, and starts YdCheckoutActivity with the order
 * in intent extras. The result comes back through onPayResult, which hands it to the listener
 * given to pay. APPID, the key, the init flag and the extension info are static, so all callers
 * share them.
 */
package com.bravitor.account.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bravitor.account.listener.OnYdPayListener;
import com.bravitor.account.net.HttpResponseHandler;
import com.bravitor.account.net.YdPayHttpUsage;
import com.bravitor.account.util.DeviceUtils;
import com.bravitor.account.util.MutilChannelPackageUtils;
import com.bravitor.account.util.PackageUtils;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.SimInfoUtils;
import com.bravitor.account.util.YDLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YdPay {
    public static String APPID = "";
    public static String DEVELOPER_KEY = "";
    public static String PAY_TITLE = "充值中心";

    public static final String PAY_RESULT_ACTION = "com.bravitor.account.activity.YdCheckoutActivity.action";
    private static YdPay payObj;
    private static Context mContext;

    //默认扩展信息
    private static String ExtInfo = "";
    // sdk 是否初始化成功
    private static boolean isInitSucc = false;
    //debug模式默认的YdAccount用户id
    private static String YDSdkUserId = "";
    //debug模式默认的渠道
    private static  String sdkChannelId = "";
    
    private OnYdPayListener payListener;
    private long lastClickTime = 0;
    private String mWXAppId = "";

    //初始化sdk完成后的回调函数
    private HttpResponseHandler initSDKListener = new HttpResponseHandler() {
        @Override
        public void onSuccess(String response) {
            YDLogger.self("initSDK onSuccess response:" + response);
            try {
                JSONObject obj = new JSONObject(response);
                // For example, a reply with statusCode 500 takes the else branch and logs its
                // statusInfo. A reply missing statusInfo throws inside getString and ends in the
                // catch below.
                if (obj.getInt("statusCode") == 200) {
                    isInitSucc = true;
                    YDLogger.user("initSDK onSuccess");

                } else {
                    isInitSucc = false;
                    String errString = obj.getString("statusInfo");
                    YDLogger.user("initSDK false, error message : " + errString);
                }
            } catch (Exception e) {
                isInitSucc = false;
                YDLogger.user("Bravitor Pay initSDK failure, caused by " + e
                        .getMessage());
            }
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(int errorCode) {
            isInitSucc = false;
            YDLogger.user("Bravitor Pay initSDK onFailure errorCode:" + errorCode);
        }
    };

    /**
     * 设置微信支付的AppId
     */
    void setWXAppId(String wxAppId){
        this.mWXAppId = wxAppId;
    }

    /**
     * 获取单例对象
     */
    public static YdPay getInstance() {
        // Lazily creates the shared instance on the first call. Later calls return the same
        // object, so its listener and last click time are shared by all callers.
        if (payObj == null) {
            payObj = new YdPay();

        }
        return payObj;
    }

    /**
     * 第三方充值初始化前 配置是否Debug模式
     * 打印日志是否使用测试服务器
     */
    private static void setDebugMode(Boolean isDebug, String testHost, String packageName, String sign) {
        // Writes the shared AppConfig flags that init and buildExt read, so a change here only
        // affects an init that runs after it.
        AppConfig.mIsDebug = isDebug;
        AppConfig.DEBUG_MODE_HOST = testHost;
        AppConfig.DEBUG_MODE_PACKAGE = packageName;
        AppConfig.DEBUG_MODE_SIGN = sign;
    }

    /**
     * 设置debug模式下的默认用户信息与渠道信息
     */
    private static void setDebugModeUserAndChannel(String sdkUserId, String channelId) {
    	// These values go into ExtInfo only in debug mode, in place of the logged-in uid and the
    	// manifest channel.
    	YDSdkUserId = sdkUserId;
    	sdkChannelId = channelId;
    }

    /**
     * 第三方充值初始化方法
     */

    public void init(Context ctx, String appId, String openKey) {
        // 可在初始化前配置是否debug模式 打印日志是否使用测试服务器
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(openKey) || ctx == null) {
            // Any empty argument aborts before anything is stored, so earlier APPID, key and init
            // flag are left unchanged.
            YDLogger.self("支付SDK初始化失败，请检测传入参数是否为空");
            return;
        }

        YDLogger.traceLogging();
        mContext = ctx;
        APPID = appId;
        DEVELOPER_KEY = openKey;
        String packageSign;
        String packageName;

        // Debug mode sends the configured package name and signature instead of the installed
        // app's own.
        if (AppConfig.mIsDebug) {
            //Debug模式使用专用的包名与签名信息
            packageSign = AppConfig.DEBUG_MODE_SIGN;
            packageName = AppConfig.DEBUG_MODE_PACKAGE;
        } else {
            packageSign = PackageUtils.getSign(ctx);
            packageName = PackageUtils.getPackageName(ctx);
        }

        // Preferences must be ready before buildExt, since buildExt reads the login state and
        // current account through getYDAccountUID.
        PreferenceUtils.initPreferenceUtils(mContext);
        // ExtInfo is built once per init. Device and app details in it are not refreshed until
        // init runs again.
        ExtInfo = buildExt(ctx);
        try {
            YdPayHttpUsage.initSDK(appId, DEVELOPER_KEY, packageName, packageSign, initSDKListener);
            // isInitSucc is set true as soon as the request is sent, so checkSdkInit passes before
            // the server answers; initSDKListener later overwrites it with the real result.
            isInitSucc = true;
        } catch (Exception ex) {
        	// If initSDK throws while sending, the flag stays false and checkSdkInit refuses every
        	// pay call.
        	isInitSucc = false;
            ex.printStackTrace();
        }
    }

    public String getExtInfo() {
        // Fills in YDAccountUserId lazily. If the stored JSON has no uid or an empty one, the
        // current logged-in uid is read and written back into ExtInfo, so a user who logs in after
        // init is picked up on a later call.
        try {
            JSONObject extInfoObject = new JSONObject(ExtInfo);
            String YDAccountUserId = extInfoObject.optString("YDAccountUserId");
            Log.v("ydpay", "ydpay_submitOrder3=" + YDAccountUserId);
            if (YDAccountUserId == null || YDAccountUserId.isEmpty()) {
                YDAccountUserId = YdPay.getYDAccountUID();
                Log.v("ydpay", "ydpay_submitOrder4=" + YDAccountUserId);
                extInfoObject.put("YDAccountUserId", YDAccountUserId);
                ExtInfo = extInfoObject.toString();
            }
            return ExtInfo;
        } catch (JSONException e) {
            // Returns an empty JSON object instead of the stored text when ExtInfo can't be
            // parsed.
            YDLogger.user("getExtInfo parse ext info error!");
            return "{}";
        }
    }

    /**
     * 第三方充值回调
     */
    public void onPayResult(int statusCode, String message) {
        // Results are dropped silently if pay has never received a listener. Otherwise they go to
        // the most recent non-null one.
        if (payListener != null) {
            payListener.onPayResult(statusCode, message);
        }
    }

    /**
     * 第三方充值接口
     *
     * @param ctx       上下文
     * @param orderId   订单号
     * @param orderName 订单名称
     * @param userId    第三方用户systemID
     * @param productNo 产品编号
     * @param payTitle  充值界面标题
     */
    public void pay(Context ctx, String orderId, String orderName,
                    String userId, String productNo,int price, String userpara, String payTitle, OnYdPayListener listener) {
        // payTitle must be non-null. A non-empty title replaces the shared PAY_TITLE for this and
        // later payments, even if the checks below reject this call. An empty title keeps the
        // previous one.
        if (!payTitle.isEmpty())
            PAY_TITLE = payTitle;
        boolean isInit = checkSdkInit();
        if (!isInit) {
            YDLogger.self("YdPay.pay接口调用失败，请首先调用初始化.");
            return;
        }
        // Uses the overload that also requires a positive price.
        boolean isValidate = checkExtra(orderId, orderName, userId, productNo,price);

        if (!isValidate) {
            YDLogger.self("YdPay.pay接口调用失败，请检测传入参数.");
            return;
        }

        long curClickTime = System.currentTimeMillis();
        // For example, an accepted call at 1000 ms sets lastClickTime. A call at 1150 ms (gap 150)
        // returns with no log and no callback, and one at 1201 ms goes through. Only calls that
        // pass the checks above update lastClickTime.
        if ((curClickTime - lastClickTime) <= 200) {//判断是否在快速点击
            return;
        }
        lastClickTime = curClickTime;

        // A null listener keeps the one from an earlier call.
        if (listener != null) {
            payListener = listener;
        }


        Intent intent = new Intent(ctx, YdCheckoutActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderName", orderName);
        intent.putExtra("productNo", productNo);
        intent.putExtra("price",price);
        // userpara is added only when non-empty, so the extra is absent rather than empty when no
        // value is given.
        if (!TextUtils.isEmpty(userpara))
            intent.putExtra("userpara", userpara);
        ctx.startActivity(intent);
    }
    public static boolean checkSdkInit(){
    	
    	// Checks APPID, then the key, then the init flag, and logs only the first one that fails.
    	if(TextUtils.isEmpty(APPID)){
    		YDLogger.user("YdPay.pay接口调用失败，请检查APPID.");
    		return false;
    	}
    	if(TextUtils.isEmpty(DEVELOPER_KEY)){
    		YDLogger.user("YdPay.pay接口调用失败，请检查OPENKEY.");
    		return false;
    	}
    	if(!isInitSucc){
    		YDLogger.user("YdPay.pay接口调用失败，请检查包签名的MD5值是否在后台配置.");
    		return false;
    	}
    	return true;
    }
    
    private static boolean checkExtra(String orderId, String orderName,
                                      String userId, String productNo) {
        boolean validate = true;
        if (TextUtils.isEmpty(orderId)) {
            YDLogger.user("YdPay.pay接口调用失败，请检测传入参数(orderId).");
            validate = false;
        } else if (TextUtils.isEmpty(orderName)) {
            YDLogger.user("YdPay.pay接口调用失败，请检测传入参数(orderName).");
            validate = false;
        } else if (TextUtils.isEmpty(userId)) {
            YDLogger.user("YdPay.pay接口调用失败，请检测传入参数(userId).");
            validate = false;
        } else if (TextUtils.isEmpty(productNo)) {
            YDLogger.user("YdPay.pay接口调用失败，请检测传入参数(productNo).");
            validate = false;
        }
        return validate;
    }
    /**
     * Fields are checked in the order shown, and the else-if chain stops at the first failure. For
     * example, with an empty orderId and a price of 0, only orderId is logged.
     */
    private static boolean checkExtra(String orderId, String orderName,
                                      String userId, String productNo,int price) {
    	boolean validate = true;
    	if (TextUtils.isEmpty(orderId)) {
    		YDLogger.user("YdPay.pay接口调用失败，请检测传入参数(orderId).");
    		validate = false;
    	} else if (TextUtils.isEmpty(orderName)) {
    		YDLogger.user("YdPay.pay接口调用失败，请检测传入参数(orderName).");
    		validate = false;
    	} else if (TextUtils.isEmpty(userId)) {
    		YDLogger.user("YdPay.pay接口调用失败，请检测传入参数(userId).");
    		validate = false;
    	} else if (TextUtils.isEmpty(productNo)) {
    		YDLogger.user("YdPay.pay接口调用失败，请检测传入参数(productNo).");
    		validate = false;
    	}else if (price<=0) {
    		YDLogger.user("YdPay.pay接口调用失败，请检测传入参数(price).");
    		validate = false;
    	}
    	return validate;
    }

    /**
     * Reflects the latest value of the shared flag, which both init and initSDKListener write.
     */
    public boolean isSDKInitSuccess() {
        return isInitSucc;
    }

    private static String getYDAccountUID() {
        // Returns an empty string when login_status is false, whatever cur_account holds.
        // Otherwise it returns the account JSON's uid field, which is empty if the field is
        // missing or the JSON can't be parsed.
        String accountJson = PreferenceUtils.getPrefString("cur_account", "{}");
        boolean isLogined = PreferenceUtils.getPrefBoolean("login_status", false);
        if (!isLogined) {
            return "";
        }
        try {
            JSONObject object = new JSONObject(accountJson);
            String YDAccountUID = object.optString("uid");
            if (YDAccountUID == null) {
                YDAccountUID = "";
            }
            return YDAccountUID;
        } catch (JSONException e) {
            YDLogger.self("parse ydaccount uid exception!");
            return "";
        }
    }

    /**
     * 构建其他扩展信息
     */
    private static String buildExt(Context ctx) {

        // Builds a flat JSON object of device identifiers, SIM data, app signature, package,
        // channel, account uid and app version. A JSONException stops the filling but still
        // returns whatever was put so far.
        JSONObject obj = new JSONObject();
        try {
            obj.put("sdkVersion", "PAY100300");
            obj.put("osVersion", DeviceUtils.getOSVersion());
            obj.put("manufacturer", DeviceUtils.getManufacturer());
            obj.put("brand", DeviceUtils.getBrand() + "|" + DeviceUtils.getModel());
            obj.put("androidId", DeviceUtils.getAndroidId(ctx));
            List<String> imeiList = SimInfoUtils.getImeiList(ctx);
            if (imeiList != null && !imeiList.isEmpty()) {
                // With exactly two entries both slots are filled. With one entry, or with more
                // than two, only the first goes into imei1.
                if (imeiList.size() == 2) {
                    obj.put("imei1", imeiList.get(0));
                    obj.put("imei2", imeiList.get(1));
                } else {
                    obj.put("imei1", imeiList.get(0));
                }
            }

            List<String> imsiList = SimInfoUtils.getImsiList(ctx);
            if (imsiList != null && !imsiList.isEmpty()) {
                // Same rule as the IMEI list: two entries fill both slots, any other non-empty
                // size fills only imsi1.
                if (imsiList.size() == 2) {
                    obj.put("imsi1", imsiList.get(0));
                    obj.put("imsi2", imsiList.get(1));
                } else {
                    obj.put("imsi1", imsiList.get(0));
                }
            }

            obj.put("mac", DeviceUtils.getMacAddress(ctx));
            obj.put("platform", 2);
            // Debug mode takes signature, package, channel and uid from the debug settings.
            // Otherwise they come from the installed app, its manifest channel and the logged-in
            // account, whose uid is empty if nobody is logged in.
            if (AppConfig.mIsDebug) {
                obj.put("apkSign", AppConfig.DEBUG_MODE_SIGN);
                obj.put("packageName", AppConfig.DEBUG_MODE_PACKAGE);
                obj.put("channelId", sdkChannelId);
                obj.put("YDAccountUserId", YDSdkUserId);
            } else {
                obj.put("apkSign", PackageUtils.getSign(ctx));
                obj.put("packageName", PackageUtils.getPackageName(ctx));
                obj.put("channelId", MutilChannelPackageUtils.getChannelFromMeta(ctx));
                obj.put("YDAccountUserId", YdPay.getYDAccountUID());
            }


            // Version name and code are read from the installed package in both modes.
            obj.put("appVersion", PackageUtils.getVersionName(ctx));
            obj.put("appVersionCode", PackageUtils.getVersionCode(ctx));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public String getWXAppid() {
        return mWXAppId;
    }

}
