/*
 * Tests YdPay initialization and the JSON from getExtInfo under Robolectric. Each test first sets
 * shadowed device state (phone permission, SIM slots, package signature, metadata) or static
 * AppConfig fields. It then calls the inherited initSdk and checks logged lines, isSDKInitSuccess,
 * YdPay.APPID or the parsed extension info. The YdPay singleton and the static AppConfig fields
 * are shared, so whatever a test changes stays in place for its later calls.
 */
package com.bravitor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.bravitor.account.activity.AppConfig;
import com.bravitor.account.activity.YdPay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/**
 * Relies on SdkTest for app, server, initSdk, logged, setAccount and the APP_ID, OPEN_KEY, SIGN
 * and PACKAGE constants.
 */
public class YdPayInitTest extends SdkTest {

    @Test
    public void initWithTheRegisteredAppSucceedsAfterTheAnswer() {
        initSdk();
        assertTrue(logged("initSDK onSuccess"));
        assertTrue(YdPay.getInstance().isSDKInitSuccess());
        assertEquals(APP_ID, YdPay.APPID);
    }

    @Test
    public void initWithAnotherSignFailsAndPayOpensNothing() {
        // The init request then carries a sign that does not match the registered one, and the
        // expected log ends in "wrong sign", the field that failed.
        AppConfig.DEBUG_MODE_SIGN = "0000";
        initSdk();
        assertTrue(logged("initSDK false, error message : wrong sign"));
        assertFalse(YdPay.getInstance().isSDKInitSuccess());

        Activity activity = Robolectric.setupActivity(Activity.class);
        YdPay.getInstance().pay(activity, "o1", "Gold", "u1", "p1", 600, "", "", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("请检查包签名的MD5值是否在后台配置"));
    }

    @Test
    public void initWithoutAnAnswerOrAnAppIdFails() {
        // With an empty app id, init fails before any answer arrives, and APPID stays "" instead
        // of taking the given value.
        YdPay.getInstance().init(app, "", OPEN_KEY);
        assertTrue(logged("支付SDK初始化失败"));
        assertEquals("", YdPay.APPID);

        // With the server stopped, init gets no answer, and the failure is logged with errorCode
        // -1.
        server.stop();
        initSdk();
        assertTrue(logged("initSDK onFailure errorCode:-1"));
        assertFalse(YdPay.getInstance().isSDKInitSuccess());
    }

    @Test
    public void extInfoCarriesDeviceAndDebugAppAndLooksUpTheAccountUntilFound() throws Exception {
        // Two slots and two subscriptions, so both numbered keys (imei1/imei2, imsi1/imsi2) are
        // expected.
        setSims(new String[] {"imei-a", "imei-b"}, "imsi-a", "imsi-b");
        initSdk();
        JSONObject ext = new JSONObject(YdPay.getInstance().getExtInfo());
        assertEquals("PAY100300", ext.getString("sdkVersion"));
        assertEquals(Build.VERSION.RELEASE, ext.getString("osVersion"));
        assertEquals(Build.MANUFACTURER, ext.getString("manufacturer"));
        assertEquals(Build.BRAND + "|" + Build.MODEL, ext.getString("brand"));
        assertEquals("imei-a", ext.getString("imei1"));
        assertEquals("imei-b", ext.getString("imei2"));
        assertEquals("imsi-a", ext.getString("imsi1"));
        assertEquals("imsi-b", ext.getString("imsi2"));
        assertEquals(2, ext.getInt("platform"));
        assertEquals(SIGN, ext.getString("apkSign"));
        assertEquals(PACKAGE, ext.getString("packageName"));
        // In debug mode both channelId and YDAccountUserId come back as empty strings before an
        // account is set.
        assertEquals("", ext.getString("channelId"));
        assertEquals("", ext.getString("YDAccountUserId"));

        setAccount("{\"uid\":\"88\",\"userName\":\"alice\"}", true, false);
        assertEquals("88", new JSONObject(YdPay.getInstance().getExtInfo()).getString("YDAccountUserId"));
        // An empty account after uid 88 still yields "88", so an id once found is kept for later
        // calls.
        setAccount("{}", false, false);
        assertEquals("88", new JSONObject(YdPay.getInstance().getExtInfo()).getString("YDAccountUserId"));
    }

    @Test
    public void extInfoKeepsOneImeiUnlessThereAreTwoAndNoneWithoutPermission() throws Exception {
        // With three slots only imei1 is present, and with one subscription only imsi1 is present.
        setSims(new String[] {"imei-a", "imei-b", "imei-c"}, "imsi-a");
        initSdk();
        JSONObject ext = new JSONObject(YdPay.getInstance().getExtInfo());
        assertEquals("imei-a", ext.getString("imei1"));
        assertFalse(ext.has("imei2"));
        assertEquals("imsi-a", ext.getString("imsi1"));
        assertFalse(ext.has("imsi2"));

        // Without READ_PHONE_STATE, a fresh init reports no IMEI or IMSI keys at all.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        initSdk();
        ext = new JSONObject(YdPay.getInstance().getExtInfo());
        assertFalse(ext.has("imei1"));
        assertFalse(ext.has("imsi1"));
    }

    @Test
    public void extInfoInReleaseModeTakesTheAppsOwnSignChannelAndAccount() throws Exception {
        // Release mode takes the sign from the package's own signature, the channel from the
        // YD_CHANNEL metadata entry and the package name from the app itself.
        AppConfig.mIsDebug = false;
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("YD_CHANNEL", "ch7");
        setAccount("{\"uid\":\"88\"}", true, false);
        initSdk();
        JSONObject ext = new JSONObject(YdPay.getInstance().getExtInfo());
        assertEquals("5289df737df57326fcdd22597afb1fac", ext.getString("apkSign"));
        assertEquals(app.getPackageName(), ext.getString("packageName"));
        assertEquals("ch7", ext.getString("channelId"));
        assertEquals("88", ext.getString("YDAccountUserId"));
    }

    /**
     * Grants the phone permission and sets the phone count to imeis.length with one IMEI per slot
     * from 0. Each IMSI gets its own TelephonyManager under subscription ids 1..n, and those ids
     * are listed as active subscriptions.
     */
    private void setSims(String[] imeis, String... imsis) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setPhoneCount(imeis.length);
        for (int slot = 0; slot < imeis.length; slot++) {
            shadowOf(telephony).setImei(slot, imeis[slot]);
        }
        List<SubscriptionInfo> active = new ArrayList<>();
        // Ids start at 1, so id - 1 indexes imsis.
        for (int id = 1; id <= imsis.length; id++) {
            TelephonyManager sim = Shadow.newInstanceOf(TelephonyManager.class);
            shadowOf(sim).setSubscriberId(imsis[id - 1]);
            shadowOf(telephony).setTelephonyManagerForSubscriptionId(id, sim);
            active.add(SubscriptionInfoBuilder.newBuilder().setId(id).buildSubscriptionInfo());
        }
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(active);
    }
}
