/*
 * Static, mutable SDK settings read at call time: mIsDebug turns on debug logging and makes
 * requests use DEBUG_MODE_HOST instead of RELEASE_HOST.
 */
package com.bravitor.account.activity;

/**
 * 支付SDK配置，debug模式须在YdPay.init之前设置
 */
public class AppConfig {
    // 是否debug模式：打印日志并使用测试服务器
    public static boolean mIsDebug = false;
    // debug模式下的测试服务器地址，如 http://127.0.0.1:8080
    public static String DEBUG_MODE_HOST = "";
    // debug模式下使用的包名与签名
    public static String DEBUG_MODE_PACKAGE = "";
    public static String DEBUG_MODE_SIGN = "";
    // 正式支付服务器地址，可在init之前指向其他服务器
    public static String RELEASE_HOST = "https://pay.account-center.example";
}
