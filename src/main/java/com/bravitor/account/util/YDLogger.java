/*
 * Both methods log under TAG, user at info level and self at debug level, checking
 * AppConfig.mIsDebug on each call; traceLogging sends the current call stack through self, so it
 * too needs debug mode.
 */
package com.bravitor.account.util;

import android.util.Log;

import com.bravitor.account.activity.AppConfig;

/**
 * 日志：user 给接入的开发者看，始终打印；self 只在debug模式打印
 */
public class YDLogger {
    public static final String TAG = "YDLogger";

    public static void user(String msg) {
        Log.i(TAG, msg);
    }

    public static void self(String msg) {
        if (AppConfig.mIsDebug) {
            Log.d(TAG, msg);
        }
    }

    /**
     * 打印调用到此处的调用栈
     */
    public static void traceLogging() {
        self(Log.getStackTraceString(new Throwable("traceLogging")));
    }
}
