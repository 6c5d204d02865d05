package com.bravitor.account.listener;

/**
 * 账号SDK回调给应用的接口
 */
public interface YDAccountCallback {
}
