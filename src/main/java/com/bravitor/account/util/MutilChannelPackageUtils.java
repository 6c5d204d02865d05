/*
 * Returns the app's own YD_CHANNEL manifest meta-data as text, or an empty string when it or the
 * package cannot be found.
 */
package com.bravitor.account.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 多渠道打包：渠道号写在AndroidManifest的meta-data YD_CHANNEL中
 */
public class MutilChannelPackageUtils {

    public static String getChannelFromMeta(Context ctx) {
        try {
            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest has none; a numeric value comes back through
            // toString, e.g. 12 as "12".
            Object channel = info.metaData == null ? null : info.metaData.get("YD_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
