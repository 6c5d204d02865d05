/*
 * Checkout screen that shows an order from the launching intent's extras and posts it to the pay
 * server when the pay button is pressed. The screen ends on the server's answer, a
 * YdPay.PAY_RESULT_ACTION broadcast, or the back key. Each of these paths goes through
 * finishWithResult, which hands the code and message to YdPay before finishing. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.bravitor.account.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravitor.account.net.HttpResponseHandler;
import com.bravitor.account.net.YdPayHttpUsage;
import com.bravitor.account.ui.FloatView;
import com.bravitor.account.util.MResource;
import com.bravitor.account.util.ResUtils;
import com.bravitor.account.util.YDLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台：显示订单，提交后把支付结果交给YdPay
 */
public class YdCheckoutActivity extends Activity {

    // SDK之外完成的支付通过 YdPay.PAY_RESULT_ACTION 广播把结果传回
    private final BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras give status -1 and a null message.
            finishWithResult(intent.getIntExtra("statusCode", -1), intent.getStringExtra("message"));
        }
    };

    private final HttpResponseHandler submitOrderListener = new HttpResponseHandler() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String response) {
            YDLogger.self("submitOrder onSuccess response:" + response);
            try {
                JSONObject obj = new JSONObject(response);
                // A missing or non-numeric statusCode throws and falls to onFailure(-1), while a
                // missing statusInfo becomes an empty string; for example
                // {"statusCode":402,"statusInfo":"unpaid"} reports 402 and unpaid.
                finishWithResult(obj.getInt("statusCode"), obj.optString("statusInfo"));
            } catch (JSONException e) {
                onFailure(-1);
            }
        }

        @Override
        public void onFailure(int errorCode) {
            YDLogger.user("Bravitor Pay submitOrder onFailure errorCode:" + errorCode);
            finishWithResult(errorCode, "支付请求失败");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(YdPay.PAY_TITLE);
        // The layout is found by name in the host app's package, while the views below resolve
        // through the SDK's R class via ResUtils.
        setContentView(MResource.getIdByName(this, "layout", "yd_checkout"));
        final Intent extras = getIntent();
        // A missing price extra shows and submits as 0.
        final int price = extras.getIntExtra("price", 0);
        ((TextView) findViewById(ResUtils.getId("tv_order_name"))).setText(extras.getStringExtra("orderName"));
        ((TextView) findViewById(ResUtils.getId("tv_price")))
                .setText(getString(MResource.getIdByName(this, "string", "yd_checkout_price"), price));
        findViewById(ResUtils.getId("btn_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Extras are read again on each press; a missing userpara is sent as an empty
                // value.
                YdPayHttpUsage.submitOrder(YdPay.APPID, YdPay.DEVELOPER_KEY, extras.getStringExtra("userId"),
                        extras.getStringExtra("orderId"), extras.getStringExtra("orderName"),
                        extras.getStringExtra("productNo"), price, extras.getStringExtra("userpara"),
                        YdPay.getInstance().getExtInfo(), submitOrderListener);
            }
        });

        IntentFilter filter = new IntentFilter(YdPay.PAY_RESULT_ACTION);
        // From API 33 the receiver is flagged not exported, so broadcasts from other apps do not
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports a cancel rather than only closing, so the app's listener still gets an
        // answer.
        finishWithResult(FloatView.RESULT_PAY_CANCEL, "取消支付");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }

    private void finishWithResult(int statusCode, String message) {
        YdPay.getInstance().onPayResult(statusCode, message);
        finish();
    }
}
