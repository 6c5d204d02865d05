/*
 * Static getters returning YdPay's current APPID and DEVELOPER_KEY, read on each call.
 */
package com.bravitor.account.util;

import com.bravitor.account.activity.YdPay;

/**
 * 应用在YdPay.init中传入的appId与openKey
 */
public class AccountUtils {

    public static String getAPPID() {
        return YdPay.APPID;
    }

    public static String getOpenKey() {
        return YdPay.DEVELOPER_KEY;
    }
}
