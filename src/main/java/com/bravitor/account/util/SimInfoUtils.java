/*
 * Collects an IMEI for each phone slot and an IMSI for each active subscription into a new list,
 * dropping null or empty values. Both methods first check READ_PHONE_STATE. A SecurityException
 * while reading clears the list, so a caller gets all values read or none.
 */
package com.bravitor.account.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SIM卡信息：每个卡槽的IMEI，每张在用SIM卡的IMSI。
 * 未授予READ_PHONE_STATE或系统拒绝时返回空列表
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class SimInfoUtils {

    public static List<String> getImeiList(Context ctx) {
        List<String> list = new ArrayList<>();
        if (!canReadPhoneState(ctx)) {
            return list;
        }
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Slots run from 0 to getPhoneCount() - 1; a slot without an IMEI adds nothing, so the
            // list can be shorter than the slot count.
            for (int slot = 0; slot < tm.getPhoneCount(); slot++) {
                addValue(list, tm.getImei(slot));
            }
        } catch (SecurityException e) {
            list.clear();
        }
        return list;
    }

    public static List<String> getImsiList(Context ctx) {
        List<String> list = new ArrayList<>();
        if (!canReadPhoneState(ctx)) {
            return list;
        }
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Null when no subscription is active, which leaves the list empty.
            List<SubscriptionInfo> sims = SubscriptionManager.from(ctx).getActiveSubscriptionInfoList();
            if (sims != null) {
                for (SubscriptionInfo sim : sims) {
                    // A TelephonyManager bound to each subscription id reads that SIM's IMSI.
                    addValue(list, tm.createForSubscriptionId(sim.getSubscriptionId()).getSubscriberId());
                }
            }
        } catch (SecurityException e) {
            list.clear();
        }
        return list;
    }

    private static boolean canReadPhoneState(Context ctx) {
        // Also counts a permission held by an IPC caller, not only this app's own.
        return ctx.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static void addValue(List<String> list, String value) {
        if (!TextUtils.isEmpty(value)) {
            list.add(value);
        }
    }
}
