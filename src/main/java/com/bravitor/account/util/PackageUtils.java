/*
 * Reads facts about the app's own package through PackageManager: its name, version name and code,
 * and an MD5 hex digest of the first signing certificate. Lookups go through getPackageInfo with
 * the context's package name. A failed lookup gives an empty string or 0 instead of an exception.
 */
package com.bravitor.account.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 应用包信息
 */
public class PackageUtils {

    /**
     * 签名证书的MD5值（小写十六进制），无签名时为空串
     */
    public static String getSign(Context ctx) {
        try {
            Signature[] signatures = getPackageInfo(ctx, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, e.g. 0x0a as "0a", so a non-empty
            // result always has 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            YDLogger.self("getSign exception: " + e.getMessage());
            return "";
        }
    }

    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    public static String getVersionName(Context ctx) {
        try {
            return getPackageInfo(ctx, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context ctx) {
        try {
            return getPackageInfo(ctx, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * flags pick which extra fields are filled; 0 gives the basic ones such as versionName and
     * versionCode.
     */
    private static PackageInfo getPackageInfo(Context ctx, int flags) throws PackageManager.NameNotFoundException {
        return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), flags);
    }
}
