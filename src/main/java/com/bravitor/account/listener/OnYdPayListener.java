/*
 * Receives the status code and message that end a checkout.
 */
package com.bravitor.account.listener;

/**
 * 充值结果回调
 */
public interface OnYdPayListener {
    void onPayResult(int statusCode, String message);
}
