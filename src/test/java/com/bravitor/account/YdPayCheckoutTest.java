/*
 * Robolectric tests for YdPay.pay and the checkout it opens. They cover the intent's extras, the
 * screen's title and price, and the server's answer reaching the listener. They also check that
 * back and the pay-result broadcast each end the screen, that invalid input or no init opens
 * nothing, and that a second accepted pay within 200 ms is dropped.
 */
package com.bravitor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bravitor.account.activity.YdCheckoutActivity;
import com.bravitor.account.activity.YdPay;
import com.bravitor.account.listener.OnYdPayListener;
import com.bravitor.account.ui.FloatView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class YdPayCheckoutTest extends SdkTest {
    private final List<String> results = new ArrayList<>();
    /**
     * Records each result as "code message", e.g. "402 unpaid", in arrival order.
     */
    private final OnYdPayListener listener = (statusCode, message) -> results.add(statusCode + " " + message);
    private Activity game;

    @Before
    public void initAndWaitOutTheDebounce() throws Exception {
        initSdk();
        game = Robolectric.setupActivity(Activity.class);
        // More than 200 ms pass, so the first pay in each test is not dropped as a repeat.
        Thread.sleep(210);
    }

    @Test
    public void payOpensTheCheckoutWhichBringsTheServersAnswer() {
        YdPay.getInstance().pay(game, "o1", "Gold", "u1", "p1", 600, "lvl=3", "充值", listener);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(YdCheckoutActivity.class.getName(), intent.getComponent().getClassName());
        // Only these six extras travel in the intent; the checkout reads the app id, key and ext
        // info from YdPay itself.
        assertEquals(new TreeSet<>(Set.of("userId", "orderId", "orderName", "productNo", "price", "userpara")),
                new TreeSet<>(intent.getExtras().keySet()));
        assertEquals("o1", intent.getStringExtra("orderId"));
        assertEquals(600, intent.getIntExtra("price", 0));
        assertEquals("lvl=3", intent.getStringExtra("userpara"));

        YdCheckoutActivity checkout = Robolectric.buildActivity(YdCheckoutActivity.class, intent).setup().get();
        assertEquals("充值", checkout.getTitle().toString());
        assertEquals("Gold", ((TextView) checkout.findViewById(R.id.tv_order_name)).getText().toString());
        assertEquals("金额：600", ((TextView) checkout.findViewById(R.id.tv_price)).getText().toString());
        checkout.findViewById(R.id.btn_pay).performClick();
        idleUntil(() -> !results.isEmpty());
        // The server answers 402 with statusInfo unpaid, and that pair reaches the listener before
        // the screen finishes.
        assertEquals(List.of("402 unpaid"), results);
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void checkoutEndsOnBackOrOnThePayResultBroadcast() {
        YdPay.getInstance().pay(game, "o1", "Gold", "u1", "p1", 600, "", "", listener);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // An empty userpara is left out of the intent, so the extra reads null, and the checkout
        // then sends it empty.
        assertNull(intent.getStringExtra("userpara"));
        ActivityController<YdCheckoutActivity> first = Robolectric.buildActivity(YdCheckoutActivity.class, intent).setup();
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());
        // Destroyed here so its receiver is unregistered and the broadcast below reaches only the
        // second screen.
        first.pause().stop().destroy();

        YdCheckoutActivity checkout = Robolectric.buildActivity(YdCheckoutActivity.class, intent).setup().get();
        // Sent from the app itself, so the not-exported receiver still gets it.
        app.sendBroadcast(new Intent(YdPay.PAY_RESULT_ACTION).putExtra("statusCode", 200).putExtra("message", "paid"));
        idleUntil(() -> results.size() == 2);
        assertTrue(checkout.isFinishing());
        assertEquals(List.of(FloatView.RESULT_PAY_CANCEL + " 取消支付", "200 paid"), results);
    }

    @Test
    public void payOpensNothingForAnEmptyNameOrNoPriceOrBeforeInit() {
        // Each rejected call logs its reason, either the bad field in parentheses or an APPID
        // hint, and starts nothing.
        YdPay.getInstance().pay(game, "o1", "", "u1", "p1", 600, "", "", listener);
        assertTrue(logged("(orderName)"));
        YdPay.getInstance().pay(game, "o1", "Gold", "u1", "p1", 0, "", "", listener);
        assertTrue(logged("(price)"));
        // With APPID cleared, pay behaves as before init.
        YdPay.APPID = "";
        YdPay.getInstance().pay(game, "o1", "Gold", "u1", "p1", 600, "", "", listener);
        assertTrue(logged("请检查APPID"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aSecondPayWithin200msOfAnAcceptedOneOpensNothing() throws Exception {
        // Rejected for price 0, which does not open the 200 ms window, so the next call is
        // accepted.
        YdPay.getInstance().pay(game, "o1", "Gold", "u1", "p1", 0, "", "", listener);
        YdPay.getInstance().pay(game, "o1", "Gold", "u1", "p1", 600, "", "", listener);
        // Within 200 ms of the accepted o1, so o2 opens nothing, as the second check shows.
        YdPay.getInstance().pay(game, "o2", "Gold", "u1", "p1", 600, "", "", listener);
        assertNotNull(shadowOf(game).getNextStartedActivity());
        assertNull(shadowOf(game).getNextStartedActivity());
        Thread.sleep(210);
        YdPay.getInstance().pay(game, "o3", "Gold", "u1", "p1", 600, "", "", listener);
        assertEquals("o3", shadowOf(game).getNextStartedActivity().getStringExtra("orderId"));
    }
}
