package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrolia.sdk.unity.GOSUSDKActivity;
import com.dalrolia.sdk.unity.GOSUSDKBridge;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.ServiceHelper;
import com.jallatro.game.PlatformHandler;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdkserver.SdkServer;
import testsupport.Screens;

/** The account screens driven from the game and the Unity host against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Counts registrations, so each call to register() uses a new ID.
     */
    private static int players;
    private SdkServer server;

    @Before
    public void setUp() {
        Screens.reset();
        server = Screens.server();
        ShadowSettings.setCanDrawOverlays(true); // the floating button may draw over the game
    }

    @After
    public void tearDown() {
        // Stops the server after every test, so the next test starts a fresh one.
        server.stop();
    }

    /** G4: Lua's logout after a login clears the saved token and answers Lua's logout handler. */
    @Test
    public void gameLogoutClearsTokenAndAnswersLua() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Lua handlers 2 (logout) and 1 (login). The logout answer is found later by its handle,
        // 2.
        PlatformHandler.setLogoutListener(2);
        PlatformHandler.login(1);
        Screens.idle();
        register();
        // Waits until Lua has heard the login, so the logout below acts on a logged-in user.
        Screens.waitFor("login answer", () -> !Cocos2dxLuaJavaBridge.CALLS.isEmpty());
        assertFalse(GosuSDKUtils.getAccessToken(RuntimeEnvironment.getApplication()).isEmpty());

        PlatformHandler.logout();
        Screens.waitFor("logout", () -> GosuSDKUtils.getAccessToken(RuntimeEnvironment.getApplication()).isEmpty());
        // The newest Lua call is the logout answer.
        Cocos2dxLuaJavaBridge.Call answer = Cocos2dxLuaJavaBridge.CALLS.get(Cocos2dxLuaJavaBridge.CALLS.size() - 1);
        assertEquals(2, answer.handle);
        assertEquals("success", new JSONObject(answer.text).getString("result"));
    }

    /** U4: Unity's Logout after a login clears the saved token and answers Logout onSuccess. */
    @Test
    public void unityLogoutAnswersSuccess() throws Exception {
        startUnity();
        GOSUSDKBridge.Logout();
        // The first message is the login answer from startUnity. The second is the logout answer.
        Screens.waitFor("Unity's logout answer", () -> UnityPlayer.MESSAGES.size() == 2);
        JSONObject answer = new JSONObject(UnityPlayer.MESSAGES.get(1).message);
        assertEquals("Logout", answer.getString("action"));
        assertEquals("onSuccess", answer.getString("status"));
        assertEquals("", GosuSDKUtils.getAccessToken(RuntimeEnvironment.getApplication()));
    }

    /** S5: the floating menu's phone activation with the OTP the server sent; the account panel then shows the phone. */
    @Test
    public void phoneActivationWithServerOtp() {
        startUnity();
        GOSUSDKBridge.ShowFloating();
        openFloatingMenu();
        pick("Account");
        Screens.waitFor("SMS status", () -> Screens.texts().contains("No active"));
        tapIcon(15); // the phone row's edit icon

        Screens.type("Phonenumber", "0912345678");
        Screens.tap("Submit");
        Screens.waitFor("OTP form", () -> Screens.texts().toString().contains("If you can't get OTP code"));
        // The OTP sent to the server for this phone number.
        Screens.type("OTP code", server.lastOtp());
        Screens.tap("Submit");
        Screens.waitFor("activation", () -> Screens.texts().contains("You have actived ID success."));
        Screens.tap("Close");

        openFloatingMenu(); // the button came back when the menu closed
        pick("Account");
        // "0912345678" shows as six dots followed by its last three digits, 678.
        Screens.waitFor("masked phone", () -> Screens.texts().contains("\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf678"));
    }

    /** S6: the floating menu after login: the account panel (ID, phone not active), then the event and gift pages. */
    @Test
    public void floatingMenuShowsAccountEventAndGiftPages() {
        String name = startUnity();
        GOSUSDKBridge.ShowFloating();
        openFloatingMenu();
        pick("Account");
        Screens.waitFor("SMS status", () -> Screens.texts().contains("No active"));
        assertTrue(Screens.texts().contains(name));
        tapIcon(11); // the account panel's back arrow
        // The account panel has closed.
        assertFalse(Screens.texts().contains("No active"));

        pick("Event");
        // The same WebView shows both the event page and the gift page. Its last URL is checked
        // after each pick.
        WebView web = Screens.views(Screens.topDialog().getWindow().getDecorView(), WebView.class).get(0);
        assertTrue(web.isShown());
        assertEquals(GosuSDKConstant.eventpage, shadowOf(web).getLastLoadedUrl());
        Screens.tap("Back");
        pick("Giftcode");
        assertEquals(GosuSDKConstant.giftpage, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * S9: the Google page's return address (https), with the code the server put in it, is exchanged for a token
     * and reaches the banner and Lua; each opening of the page asks with a state of its own.
     */
    @Test
    public void googlePageLogsIn() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        PlatformHandler.login(3);
        Screens.idle();
        Screens.tap("Login with Google");
        WebView web = Screens.views(Screens.topDialog().getWindow().getDecorView(), WebView.class).get(0);
        String asked = shadowOf(web).getLastLoadedUrl();
        // A second Google dialog, opened directly, must ask with a different state.
        WebView again = Screens.views(new DialogWebview(game, 2, null).getWindow().getDecorView(), WebView.class).get(0);
        assertNotEquals(Uri.parse(asked).getQueryParameter("state"),
                Uri.parse(shadowOf(again).getLastLoadedUrl()).getQueryParameter("state"));
        String page = ServiceHelper.get(asked, null, null); // what the WebView would load
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        // The href is HTML, where & appears as &amp;.
        String back = link.group(1).replace("&amp;", "&");
        assertTrue(back, back.startsWith("https://sdk-return.example/?code="));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning false means the WebView loads the return address itself. The login picks up
        // the code in onPageStarted.
        assertFalse(client.shouldOverrideUrlLoading(web, back));
        client.onPageStarted(web, back, null);
        Screens.waitFor("welcome banner", () -> Screens.texts().toString().contains("Welcome"));
        // The welcome banner ends by itself after 3 s. Only then is Lua answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Cocos2dxLuaJavaBridge.Call answer = Cocos2dxLuaJavaBridge.CALLS.get(0);
        assertEquals(3, answer.handle);
        JSONObject info = new JSONObject(answer.text).getJSONObject("info");
        assertTrue(info.toString(), info.getString("username").startsWith("gg_"));
    }

    /** The app-open report of a blocked device answers -200: the block message shows. */
    @Test
    public void blockedDeviceSeesBlockMessage() {
        // Blocked before the activity starts, because the app-open report is sent at start-up.
        server.blockAppOpen(GosuSDKUtils.getDeviceId(RuntimeEnvironment.getApplication()));
        Robolectric.buildActivity(AppActivity.class).setup();
        Screens.waitFor("block message", () -> Screens.texts().contains(GosuSDKConstant.msg_block_en));
    }

    /** The Unity host, its answers going to Unity, with a user logged in through the ID register form; returns the ID. */
    private static String startUnity() {
        Robolectric.buildActivity(GOSUSDKActivity.class).setup();
        // The game object and the method that receive Unity's messages.
        GOSUSDKBridge.InitSdkService("GosuSDK", "OnSdkMessage");
        GOSUSDKBridge.Login();
        Screens.idle();
        String name = register();
        // One message: the login answer.
        Screens.waitFor("Unity's login answer", () -> UnityPlayer.MESSAGES.size() == 1);
        return name;
    }

    /** Runs the floating button service the SDK started and taps the button: the floating menu opens. */
    private static void openFloatingMenu() {
        Screens.idle();
        // Taking the started service uses it up. Each opening of the menu needs the SDK to have
        // started the button again.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the floating button was not started", started);
        FloatingView service = Robolectric.buildService(FloatingView.class, started).create().startCommand(0, 0).get();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View button = windows.get(windows.size() - 1).findViewById(1); // the service's window is the newest
        // A down and an up at the same point and time make a tap, not a drag.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Screens.idle();
    }

    /** Taps the floating menu's grid item with this name. */
    private static void pick(String name) {
        GridView grid = Screens.views(Screens.topDialog().getWindow().getDecorView(), GridView.class).get(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.contentEquals(Screens.views(cell, TextView.class).get(0).getText())) { // the cell's name
                grid.performItemClick(cell, i, grid.getItemIdAtPosition(i));
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no \"" + name + "\" in the floating menu");
    }

    /** Registers a new ID through the login choice's ID form and lets the welcome banner continue; returns the ID. */
    private static String register() {
        String name = "player" + (++players);
        Screens.register(name, "Secret2024x", name + "@mail.example");
        // The welcome banner continues the login by itself after 3 s of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return name;
    }

    /** Taps the shown icon of the top dialog with this id that reacts to taps (the dialogs give some ids twice). */
    private static void tapIcon(int id) {
        for (View view : Screens.views(Screens.topDialog().getWindow().getDecorView(), View.class)) {
            // Because some ids occur twice, only a shown view with a click listener counts.
            if (view.getId() == id && view.isShown() && view.hasOnClickListeners()) {
                view.performClick();
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no icon " + id + " on the screen; it shows " + Screens.texts());
    }
}
