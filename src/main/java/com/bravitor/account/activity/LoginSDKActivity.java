/*
 * Shows the phone-binding screen: a BindingPhoneFragment built for the current orientation fills
 * the content view, with this activity as its listener.
 */
package com.bravitor.account.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.bravitor.account.listener.OnLoginFragmentListener;
import com.bravitor.account.listener.YDAccountCallback;
import com.bravitor.account.ui.BindingPhoneFragment;

/**
 * 账号SDK界面：显示绑定手机
 */
public class LoginSDKActivity extends Activity implements OnLoginFragmentListener {
    private static YDAccountCallback mLoginCallback;

    public static YDAccountCallback getLoginCallback() {
        return mLoginCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 旋转后系统会恢复原有的Fragment
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, BindingPhoneFragment.newInstance(getResources().getConfiguration().orientation))
                    .commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Runs for every attached fragment, including one the system restores after rotation when
        // onCreate added none, so each instance gets this activity as its listener.
        if (fragment instanceof BindingPhoneFragment) {
            ((BindingPhoneFragment) fragment).setOnLoginFragmentListener(this);
        }
    }
}
