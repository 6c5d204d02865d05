package com.bravitor.account.listener;

/**
 * 账号界面的Fragment与其宿主Activity之间的回调
 */
public interface OnLoginFragmentListener {
}
