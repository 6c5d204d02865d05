/*
 * Shared base for the Robolectric tests. Each test gets a fresh PayServer expecting the given app
 * id, key, package and signature, which is stopped afterwards. Helpers run init, store an account
 * and wait on the main looper.
 */
package com.bravitor.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bravitor.account.activity.AppConfig;
import com.bravitor.account.activity.YdPay;
import com.bravitor.account.util.YDLogger;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import paystub.PayServer;

/** Starts the pay server stand-in and points the SDK's debug mode at it, as an app would before init. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    static final String APP_ID = "app1001";
    static final String OPEN_KEY = "key1001";
    static final String PACKAGE = "com.example.game";
    static final String SIGN = "5d41402abc4b2a76b9719d911017c592";

    protected Application app;
    protected PayServer server;

    @Before
    public void startPayServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PayServer(0, APP_ID, OPEN_KEY, PACKAGE, SIGN);
        AppConfig.mIsDebug = true;
        AppConfig.DEBUG_MODE_HOST = server.host();
        // The release host points at the server too, so requests reach it even if a test turns
        // debug mode off.
        AppConfig.RELEASE_HOST = server.host();
        AppConfig.DEBUG_MODE_PACKAGE = PACKAGE;
        AppConfig.DEBUG_MODE_SIGN = SIGN;
        // a new process: nothing initialised yet
        YdPay.APPID = "";
        YdPay.DEVELOPER_KEY = "";
    }

    @After
    public void stopPayServer() {
        server.stop();
    }

    /** YdPay.init as an app calls it, then waits for the pay server's answer. */
    protected void initSdk() {
        YdPay.getInstance().init(app, APP_ID, OPEN_KEY);
        // The wait ends on any log line under YDLogger.TAG containing initSDK.
        idleUntil(() -> logged("initSDK"));
    }

    protected void setAccount(String json, boolean loggedIn, boolean autoLogined) {
        // commit writes synchronously, so the SDK sees the account as soon as this returns.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cur_account", json)
                .putBoolean("login_status", loggedIn).putBoolean("auto_logined", autoLogined).commit();
    }

    protected static boolean logged(String text) {
        // Substring match over every message logged under YDLogger.TAG so far.
        return ShadowLog.getLogsForTag(YDLogger.TAG).stream().anyMatch(log -> log.msg.contains(text));
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    protected static void idleUntil(BooleanSupplier done) {
        // Each round idles the main looper and then sleeps 10 ms in real time, so background
        // threads such as the HTTP worker can post their results.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }
}
