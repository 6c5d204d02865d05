/*
 * Robolectric tests for the phone-binding screen, run after YdPay.init against the local PayServer
 * with alice stored as a logged-in, auto-logged account. They check that bind finishes the screen
 * and opens the user center's Bindtel page, while skip opens nothing. They also check that the
 * fragment throws when its host is not a listener, and that the overlay prompt either opens the
 * overlay permission settings or just closes.
 */
package com.bravitor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.ui.BindingPhoneFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

public class BindingPhoneTest extends SdkTest {
    private LoginSDKActivity screen;

    @Before
    public void showTheScreen() {
        initSdk();
        // auto_logined is true here and the expected URL below carries autoLogin=1, while
        // FloatViewTest stores false and expects autoLogin=0.
        setAccount("{\"uid\":\"88\",\"userName\":\"alice\"}", true, true);
        // rotated once: the restored fragment gets its listener too
        screen = Robolectric.buildActivity(LoginSDKActivity.class).setup().recreate().get();
    }

    @Test
    public void bindOpensTheBindtelUserCenterAndSkipOpensNothing() {
        screen.findViewById(R.id.btn_binding).performClick();
        assertTrue(screen.isFinishing());
        // The start may come after the click returns, so the main looper is polled until an intent
        // appears.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://user.account-center.example/center/v4/index.html?userName=alice&appID=" + APP_ID
                + "&platform=android&autoLogin=1&openKey=" + OPEN_KEY + "&page=Bindtel", view.getDataString());

        // A new screen, since the first one has finished.
        LoginSDKActivity again = Robolectric.setupActivity(LoginSDKActivity.class);
        again.findViewById(R.id.btn_unbinding).performClick();
        assertTrue(again.isFinishing());
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFragmentWithoutListenerFailsAtCreation() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // A plain Activity does not implement OnLoginFragmentListener, so adding the fragment
        // there throws during commitNow.
        assertThrows(RuntimeException.class, () -> host.getFragmentManager().beginTransaction()
                .add(BindingPhoneFragment.newInstance(1), "bind").commitNow());
    }

    @Test
    public void overlayPromptOpensThePermissionSettingsOrCloses() {
        // Without overlay permission, toShowFloat shows a dialog asking for it, and its positive
        // button starts the settings screen for a result.
        ShadowSettings.setCanDrawOverlays(false);
        BindingPhoneFragment fragment = (BindingPhoneFragment) screen.getFragmentManager()
                .findFragmentById(android.R.id.content);
        fragment.toShowFloat();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertEquals(2, settings.requestCode);

        // A second prompt, this time refused: the dialog closes and no settings screen starts.
        fragment.toShowFloat();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }
}
