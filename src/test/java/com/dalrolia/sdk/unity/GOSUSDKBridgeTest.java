/*
 * Exercises the static GOSUSDKBridge calls a Unity script makes, each on a fresh GOSUSDKActivity
 * from setUp. It covers where answers are routed, the login choice and the ID form with their
 * local checks, the floating button with and without the overlay permission, a message dialog, and
 * Facebook shares. Answers come back as JSON strings in UnityPlayer.MESSAGES. Refused form input
 * goes through assertRefused, which expects the "Invalid!" alert and, after Close, DialogLoginID
 * as the only dialog.
 */
package com.dalrolia.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dalrolia.sdk.DialogLoginID;
import com.dalrolia.sdk.DialogMain;
import com.dalrolia.sdk.FloatingView;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Screens;

/** Unity's calls into GOSUSDKBridge (U2, U3, U7-U9) and the ID forms' checks (S2), in the Unity host. */
@RunWith(RobolectricTestRunner.class)
public class GOSUSDKBridgeTest {
    /**
     * Used to read the permission request the activity starts for a result.
     */
    private GOSUSDKActivity activity;
    private Application app;

    @Before
    public void setUp() {
        Screens.reset();
        // Each test has a fresh Unity activity, which creates the SDK before any bridge call.
        activity = Robolectric.buildActivity(GOSUSDKActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initSdkServiceNamesWhereAnswersGo() {
        // A share is used here only because it answers Unity; the answer must carry the GameObject
        // and method given here.
        GOSUSDKBridge.InitSdkService("SdkListener", "OnAnswer");
        GOSUSDKBridge.ShareLinkToFacebook(Uri.parse("https://game.example/event"));
        Screens.idle();

        UnityPlayer.Message answer = UnityPlayer.MESSAGES.get(0);
        assertEquals("SdkListener", answer.gameObject);
        assertEquals("OnAnswer", answer.method);
    }

    @Test
    public void loginOpensTheChoiceThenTheIdForm() {
        // With no one signed in, Login shows DialogMain: its title, then the four login buttons in
        // this order.
        GOSUSDKBridge.Login();
        Screens.idle();
        assertTrue(Screens.topDialog() instanceof DialogMain);
        assertEquals(Arrays.asList("Login", "Login with Facebook", "Login with Google", "Login with ID", "Play as Guest"),
                Screens.texts());

        Screens.tap("Login with ID");
        // Tapping Login with ID replaces the choice dialog rather than stacking on it.
        assertEquals(1, Screens.dialogs().size());
        assertTrue(Screens.topDialog() instanceof DialogLoginID);
        assertTrue(Screens.texts().containsAll(Arrays.asList("Login", "Register", "Forgot Password?")));
    }

    @Test
    public void idLoginRefusesAnEmptyIdOrPassword() {
        openIdForm();
        // Both fields are empty, and the ID is checked first.
        Screens.tap("Login");
        assertRefused("ID incorrect, please try again.");

        Screens.type("ID", "player01");
        // A password of only spaces is refused like an empty one.
        Screens.type("Password", "   ");
        Screens.tap("Login");
        assertRefused("Password incorrect, please try again.");
    }

    @Test
    public void registerRefusesABadIdPasswordOrEmail() {
        openIdForm();
        Screens.tap("Register");

        // ID checks come first: abc12 has five characters and abc_123 holds an underscore; abc123,
        // six letters and digits, passes and reaches the password checks.
        register("abc12", "Strong9pass", "player@mail.com");
        assertRefused("ID should be consist more than 6 characters.");
        register("abc_123", "Strong9pass", "player@mail.com");
        assertRefused("ID should allows the letters and numbers.");
        // Short12 has seven characters; 12345678 has the length but is refused as easy;
        // Strong9pass passes, so the email without a dot after @ is what gets refused.
        register("abc123", "Short12", "player@mail.com");
        assertRefused("Password should be consist of 8-30 characters.");
        register("abc123", "12345678", "player@mail.com");
        assertRefused("Easy password. Please create a strong password to protect your ID.");
        register("abc123", "Strong9pass", "player@mail");
        assertRefused("Email incorrect, please check your email.");
    }

    @Test
    public void floatingButtonShowsAndHidesWithTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true);
        // With the permission, ShowFloating starts FloatingView at once.
        GOSUSDKBridge.ShowFloating();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingView.class.getName(), started.getComponent().getClassName());
        // Started services do not run by themselves under Robolectric, so the service is built
        // from the recorded intent; its create sets FloatingView.instance.
        FloatingView floating = Robolectric.buildService(FloatingView.class, started).create().get();
        assertSame(floating, FloatingView.instance);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(floating.getSystemService(Context.WINDOW_SERVICE))).getViews();
        List<String> tabs = new ArrayList<>();
        // The button's window is the last one added; its TextViews give the menu's tab labels in
        // layout order.
        for (TextView tab : Screens.views(windows.get(windows.size() - 1), TextView.class)) {
            tabs.add(tab.getText().toString());
        }
        assertEquals(Arrays.asList("Tài khoản", "Fanpage", "Tặng thưởng"), tabs); // the button's menu

        // Hiding clears the instance, and the service stops itself.
        GOSUSDKBridge.HideFloating();
        assertNull(FloatingView.instance);
        assertTrue(shadowOf(floating).isStoppedBySelf());
    }

    @Test
    public void floatingButtonWithoutThePermissionAsksForItAndADenialIsTold() {
        ShadowSettings.setCanDrawOverlays(false);
        // Without the permission, the activity opens the overlay settings for this package and
        // waits for the result under FLOATING_RQ_CODE.
        GOSUSDKBridge.ShowFloating();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.intent.getDataString());
        assertEquals(GosuSDKConstant.FLOATING_RQ_CODE, asked.requestCode);

        // A cancelled result shows the denial toast and starts no service.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("You has denied permission draw to show floating button.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // Once denied, the button is not asked for again.
        GOSUSDKBridge.ShowFloating();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void showDialogMsgShowsTheTitleAndMessage() {
        // A plain alert with the given title and message and a Close positive button.
        GOSUSDKBridge.ShowDialogMsg("Notice", "Server maintenance at 10:00.");

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Notice", shadowOf(alert).getTitle());
        assertEquals("Server maintenance at 10:00.", shadowOf(alert).getMessage());
        assertEquals("Close", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void sharesToFacebookAnswerUnity() {
        // The three shares answer in the order called, one message each, with their action names
        // and a fixed success message; idling after each lets its answer post.
        GOSUSDKBridge.InitSdkService("GameObjectName", "OnSdkMessage");
        GOSUSDKBridge.ShareLinkToFacebook(Uri.parse("https://game.example/event"));
        Screens.idle();
        GOSUSDKBridge.SharePhotoToFacebook(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Screens.idle();
        GOSUSDKBridge.ShareVideoToFacebook(Uri.parse("file:///sdcard/clip.mp4"));
        Screens.idle();

        List<String> answers = new ArrayList<>();
        for (UnityPlayer.Message message : UnityPlayer.MESSAGES) {
            answers.add(message.message);
        }
        assertEquals(Arrays.asList(
                "{\"action\":\"ShareLink\",\"status\":\"onSuccess\",\"data\":{\"message\":\"You have share link to Facebook success!\"}}",
                "{\"action\":\"SharePhoto\",\"status\":\"onSuccess\",\"data\":{\"message\":\"You have share photo to Facebook success!\"}}",
                "{\"action\":\"ShareVideo\",\"status\":\"onSuccess\",\"data\":{\"message\":\"You have share video to Facebook success!\"}}"),
                answers);
    }

    /**
     * Login, then Login with ID, leaving DialogLoginID on top.
     */
    private void openIdForm() {
        GOSUSDKBridge.Login();
        Screens.idle();
        Screens.tap("Login with ID");
    }

    /**
     * Fills the register form, which a prior Register tap has shown, and submits it with its own
     * Register button.
     */
    private void register(String id, String password, String email) {
        Screens.type("ID", id);
        Screens.type("Password", password);
        Screens.type("Email", email);
        Screens.tap("Register");
    }

    /** The check's message shows; once closed, the form is all there is: no loading, no next screen. */
    private void assertRefused(String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Invalid!", shadowOf(alert).getTitle());
        assertEquals(message, shadowOf(alert).getMessage());
        Screens.tap("Close");
        assertEquals(1, Screens.dialogs().size());
        assertTrue(Screens.topDialog() instanceof DialogLoginID);
        // Close dismissed the alert itself, not just the form behind it.
        assertFalse(alert.isShowing());
    }
}
