/*
 * Returns the screen height and width in pixels from the context's resource display metrics.
 */
package com.bravitor.account.util;

import android.content.Context;

/**
 * 屏幕尺寸（像素）
 */
public class GlobalUtils {

    public static int getScreenHight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
