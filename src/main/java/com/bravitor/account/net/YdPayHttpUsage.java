/*
 * Sends form-encoded POSTs to the pay server, picking the debug or release host from AppConfig on
 * each request. Each call posts onStart to the main looper, and then a new thread sends the body
 * and reads the reply. For HTTP 200 the thread posts onSuccess with the body; otherwise it posts
 * onFailure with the last status code read, or -1 when none was.
 */
package com.bravitor.account.net;

import android.os.Handler;
import android.os.Looper;

import com.bravitor.account.activity.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 支付服务器接口：请求在子线程发送，回调在主线程执行
 */
public class YdPayHttpUsage {
    /**
     * Every callback is delivered through this main-looper handler, whichever thread made the
     * call.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * SDK初始化，校验appId、openKey、包名与签名
     */
    public static void initSDK(String appId, String openKey, String packageName, String packageSign,
                               HttpResponseHandler handler) {
        post("/init", handler, "appId", appId, "openKey", openKey,
                "packageName", packageName, "sign", packageSign);
    }

    /**
     * 提交订单
     */
    public static void submitOrder(String appId, String openKey, String userId, String orderId,
                                   String orderName, String productNo, int price, String userpara,
                                   String extInfo, HttpResponseHandler handler) {
        post("/pay", handler, "appId", appId, "openKey", openKey, "userId", userId,
                "orderId", orderId, "orderName", orderName, "productNo", productNo,
                "price", String.valueOf(price), "userpara", userpara, "ext", extInfo);
    }

    /**
     * params alternate names and values; a null value is sent empty, and an odd count throws in
     * the worker, ending in onFailure(-1).
     */
    private static void post(final String path, final HttpResponseHandler handler, final String... params) {
        // Posted before the thread starts, so onStart runs ahead of the result, which the worker
        // posts to the same looper later.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (int i = 0; i < params.length; i += 2) {
                        String value = params[i + 1] == null ? "" : params[i + 1];
                        // No & goes before the first pair, and values are URL-encoded; for example
                        // ("orderId", "o 1", "price", "600") gives orderId=o+1&price=600.
                        form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                                .append(URLEncoder.encode(value, "UTF-8"));
                    }
                    String host = AppConfig.mIsDebug ? AppConfig.DEBUG_MODE_HOST : AppConfig.RELEASE_HOST;
                    HttpURLConnection conn = (HttpURLConnection) new URL(host + path).openConnection();
                    // A connect or read timeout after ten seconds throws and ends in onFailure.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    code = conn.getResponseCode();
                    // Any other status, e.g. 404, leaves body null, so the handler gets
                    // onFailure(404).
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                        // An empty 200 body still yields "" and onSuccess.
                        body = bytes.toString("UTF-8");
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A 200 whose body read then fails arrives as onFailure(200), since code was set
                // before the read.
                final int errorCode = code;
                final String response = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            handler.onSuccess(response);
                        } else {
                            handler.onFailure(errorCode);
                        }
                    }
                });
            }
        }).start();
    }
}
