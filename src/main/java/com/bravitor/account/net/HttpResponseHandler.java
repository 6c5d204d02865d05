/*
 * Request callbacks: onStart first, then either onSuccess or onFailure.
 */
package com.bravitor.account.net;

/**
 * 网络请求回调，均在主线程执行
 */
public interface HttpResponseHandler {
    void onStart();

    void onSuccess(String response);

    // errorCode 为HTTP状态码，无应答时为 -1
    void onFailure(int errorCode);
}
