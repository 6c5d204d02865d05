/*
 * Robolectric tests for the floating ball the SDK adds to a game activity's window. Touch events
 * go straight to the ball view, and its WindowManager.LayoutParams are read back. The tests check
 * dragging, snapping to the nearer edge, dimming after release while logged in, a tap sending the
 * center URL to the app's handler, and destroy removing the ball.
 */
package com.bravitor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravitor.account.ui.FloatView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatViewTest extends SdkTest {
    private final List<Message> messages = new ArrayList<>();
    // the app's handler; a real one opens a what = 1 message's "url"
    private final Handler appHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the looper recycles the original once handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };
    private Activity game;
    private FloatView floatView;
    private View ball;

    @Before
    public void showTheBall() {
        initSdk();
        // auto_logined is false, so the expected center URL has autoLogin=0 and no page.
        setAccount("{\"userName\":\"alice\"}", true, false);
        game = Robolectric.setupActivity(Activity.class);
        floatView = FloatView.getInstance(game, game, appHandler);
        ball = windowViews().stream().filter(view -> view.getId() == R.id.yd_float).findFirst().get();
    }

    @Test
    public void ballDragsSnapsOpensTheUserCenterAndGoes() {
        // A move from a down at (0, 0) to (60, 30) shifts the window by the raw deltas, so x and y
        // follow the finger.
        drag(0, 0, 60, 30);
        assertEquals(60, params().x);
        assertEquals(30, params().y);
        release(60, 30);
        // Nearer the left edge, so x snaps to 0; alpha stays 1.0.
        assertEquals(0, params().x);
        assertEquals(1.0f, params().alpha, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.isEmpty());

        touch(MotionEvent.ACTION_DOWN, 0, 0);
        // Down and up at one point is a tap, which sends the app's handler a what = 1 message with
        // the center URL.
        release(0, 0);
        idleUntil(() -> !messages.isEmpty());
        assertEquals(1, messages.get(0).what);
        assertEquals("https://user.account-center.example/center/v4/index.html?userName=alice&appID=" + APP_ID
                + "&platform=android&autoLogin=0&openKey=" + OPEN_KEY, messages.get(0).getData().getString("url"));

        floatView.destroy();
        assertFalse(windowViews().contains(ball));
        // After destroy, getInstance builds a new ball instead of returning the old one.
        FloatView next = FloatView.getInstance(game, game, appHandler);
        assertNotSame(floatView, next);
        next.destroy();
    }

    @Test
    public void releaseSnapsToTheNearerEdgeAndDimsAfterSixSecondsWhenLoggedIn() {
        int width = game.getResources().getDisplayMetrics().widthPixels;
        // Released at exactly half the width, the ball snaps to the right edge with x equal to the
        // width, so a tie goes right.
        drag(0, 0, width / 2, 0);
        release(width / 2, 0);
        assertEquals(width, params().x);

        // Dimmed: alpha is 0.7 and the logo has switched to the right-edge drawable aligned right.
        idleUntil(() -> params().alpha == 0.7f);
        ImageView logo = ball.findViewById(R.id.iv_float);
        assertEquals(R.drawable.yd_float_view_right, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) logo.getLayoutParams()).gravity);
        floatView.destroy();
    }

    @Test
    public void loggedOutTheBallStaysAsItIs() throws Exception {
        // The account is stored after the ball was created; after the release and more than six
        // seconds, the ball still has full alpha and the plain drawable.
        setAccount("{}", false, false);
        drag(0, 0, 10, 0);
        release(10, 0);
        Thread.sleep(6500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.0f, params().alpha, 0);
        ImageView logo = ball.findViewById(R.id.iv_float);
        assertEquals(R.drawable.yd_float_view_ball, shadowOf(logo.getDrawable()).getCreatedFromResId());
        floatView.destroy();
    }

    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
    }

    private void release(float x, float y) {
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        // obtain sets both local and raw coordinates to the given values; setLocation below moves
        // only the local ones.
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        // the ball's window follows the finger, so the finger stays on one point of the ball
        event.setLocation(5, 5);
        ball.dispatchTouchEvent(event);
    }
}
