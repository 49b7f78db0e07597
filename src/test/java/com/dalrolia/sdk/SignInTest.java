/*
 * Drives the SDK's sign-in screens end to end from two hosts. One is the Cocos2d-x shell, started
 * with AppActivity and asked through PlatformHandler.login with a Lua handle. The other is the
 * Unity host, started with GOSUSDKActivity and asked through GOSUSDKBridge.Login. Each test taps
 * and types on the shown dialogs through Screens, waits for a text to appear, lets the welcome
 * banner run out, then reads the answer recorded in Cocos2dxLuaJavaBridge.CALLS or
 * UnityPlayer.MESSAGES. setUp resets Screens, logs Facebook out and takes a server from Screens;
 * tearDown stops that server.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.dalrolia.sdk.unity.GOSUSDKActivity;
import com.dalrolia.sdk.unity.GOSUSDKBridge;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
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

import java.time.Duration;

import sdkserver.SdkServer;
import testsupport.Screens;

/** Sign-in through the SDK's own screens, from the game (Lua) and from Unity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The server this test's screens talk to; the forgot-password test reads the mailed OTP from
     * it, and tearDown stops it.
     */
    private SdkServer server;

    @Before
    public void setUp() {
        // Each test starts from Screens' reset state; checks below such as CALLS being empty or
        // MESSAGES holding one entry assume nothing is left over from an earlier test.
        Screens.reset();
        // Drops any Facebook session an earlier test left, so the fb_ user name checked in the
        // Facebook test comes from the token its own login sets.
        LoginManager.getInstance().logOut();
        server = Screens.server();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so each test's server is stopped.
        server.stop();
    }

    @Test
    public void gameLogsInWithARegisteredIdAfterTheBanner() throws Exception {
        startGame();
        // 7 is the Lua handle; the check after the banner confirms the answer went to this same
        // handle.
        PlatformHandler.login(7);
        Screens.idle();
        // The registration ends on a screen with Logout; tapping it returns to the login choice,
        // which offers Login with ID.
        Screens.register("player01", "s3cretPass", "p1@mail.example");
        Screens.tap("Logout");
        assertTrue(Screens.texts().contains("Login with ID"));

        // A wrong password comes first: the error alert shows and, once closed, the ID form stays
        // with player01 still filled in, so only the password is retyped below.
        logIn("player01", "wrongPass1");
        waitForText("ID or password incorrect");
        Screens.tap("Close");
        // A refused login sends nothing to Lua.
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.isEmpty());

        Screens.type("Password", "s3cretPass");
        Screens.tap("Login");
        waitForText("Welcome,");
        assertTrue(Screens.texts().toString().contains("player01"));
        // The game's answer is read only after the banner step has run.
        continueAfterBanner();

        assertEquals(7, Cocos2dxLuaJavaBridge.CALLS.get(0).handle);
        JSONObject info = gameLogin();
        // 100001 is the uid the test expects for the first account it creates; the Unity, guest
        // and bind tests expect it too.
        assertEquals("100001", info.getString("uid"));
        assertEquals("player01", info.getString("username"));
        // Both cid and channelName carry the channel string that getChannel also answers in
        // GameShellTest.
        assertEquals("Yuenan_NEW", info.getString("cid"));
        assertEquals("Yuenan_NEW", info.getString("channelName"));
    }

    @Test
    public void registerFormRefusesBadFieldsAndATakenId() {
        startGame();
        // No answer to handle 1 is expected, because every attempt below is refused.
        PlatformHandler.login(1);
        Screens.idle();
        Screens.register("player02", "s3cretPass", "P2.player@Mail-2.sub.example"); // a subdomain, digits, a hyphen and capitals pass
        // Back to the login choice, then the ID form, then its Register form, where the loop types
        // each refused row.
        Screens.tap("Logout");
        Screens.tap("Login with ID");
        Screens.tap("Register");
        // Each row holds ID, password, email and the start of the expected message; waitForText
        // matches by substring, so "Easy password." also matches the longer text. The last row
        // passes the local checks the rows above fail, so its refusal, ending in -2, comes from
        // the ID already registered above.
        String[][] refused = {
                {"abc12", "s3cretPass", "p@mail.example", "ID should be consist more than 6 characters."},
                {"abc_123", "s3cretPass", "p@mail.example", "ID should allows the letters and numbers."},
                {"player03", "1234567", "p@mail.example", "Password should be consist of 8-30 characters."},
                {"player03", "12345678", "p@mail.example", "Easy password."},
                {"player03", "s3cretPass", "p@mail", "Email incorrect, please check your email."},
                {"player02", "s3cretPass", "p@mail.example", "Invalid UserName (incorrect format or used). -2"}};
        // Every field is retyped each round because closing the alert keeps the Register form with
        // the previous row's values.
        for (String[] form : refused) {
            Screens.type("ID", form[0]);
            Screens.type("Password", form[1]);
            Screens.type("Email", form[2]);
            Screens.tap("Register");
            waitForText(form[3]);
            Screens.tap("Close");
        }
        // None of the six refusals reaches Lua.
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.isEmpty());
    }

    @Test
    public void unityLoginWithIdAnswersUnity() throws Exception {
        // Setting up the Unity activity creates the SDK that GOSUSDKBridge uses.
        Robolectric.buildActivity(GOSUSDKActivity.class).setup();
        // Answers go to this GameObject and method, which the message checks below read back.
        GOSUSDKBridge.InitSdkService("GosuSdk", "OnSdkMessage");
        GOSUSDKBridge.Login();
        Screens.idle();
        Screens.register("player04", "s3cretPass", "p4@mail.example");
        Screens.tap("Logout");
        // logIn starts from the login choice that Logout returned to.
        logIn("player04", "s3cretPass");
        waitForText("Welcome,");
        continueAfterBanner();

        // One message in all: the test expects nothing sent to Unity for the registration or the
        // logout, only for this login.
        assertEquals(1, UnityPlayer.MESSAGES.size());
        UnityPlayer.Message message = UnityPlayer.MESSAGES.get(0);
        assertEquals("GosuSdk", message.gameObject);
        assertEquals("OnSdkMessage", message.method);
        JSONObject json = new JSONObject(message.message);
        assertEquals("Login", json.getString("action"));
        assertEquals("onSuccess", json.getString("status"));
        JSONObject data = json.getJSONObject("data");
        assertEquals("100001", data.getString("userId"));
        assertEquals("player04", data.getString("userName"));
        // The token in the answer is the one GosuSDKUtils stored for the app; the next line keeps
        // this check from passing on two empty strings.
        assertEquals(GosuSDKUtils.getAccessToken(RuntimeEnvironment.getApplication()), data.getString("accessToken"));
        assertFalse(data.getString("accessToken").isEmpty());
    }

    @Test
    public void guestPlaysAfterTheBanner() throws Exception {
        startGame();
        PlatformHandler.login(3);
        Screens.idle();
        // Guest play needs no form; its banner asks the player to bind the account and offers a
        // Bind button.
        Screens.tap("Play as Guest");
        waitForText("bind account to save your progress.");
        assertTrue(Screens.texts().contains("Bind"));
        continueAfterBanner();

        JSONObject info = gameLogin();
        assertEquals("100001", info.getString("uid"));
        // The guest's user name is guest followed by its uid.
        assertEquals("guest100001", info.getString("username"));
    }

    @Test
    public void facebookLoginReachesTheBanner() throws Exception {
        startGame();
        PlatformHandler.login(4);
        Screens.idle();
        // The Facebook login needs no form; its banner offers Logout, as an ID login's does.
        Screens.tap("Login with Facebook");
        waitForText("Welcome,");
        assertTrue(Screens.texts().contains("Logout"));
        continueAfterBanner();

        JSONObject info = gameLogin();
        // The user name is fb_ followed by the user id of the Facebook access token the login left
        // current.
        assertEquals("fb_" + AccessToken.getCurrentAccessToken().getUserId(), info.getString("username"));
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheMailedOtp() {
        startGame();
        PlatformHandler.login(5);
        Screens.idle();
        // Registered with oldPass123 so the checks below can show that the reset replaces it.
        Screens.register("player05", "oldPass123", "p5@mail.example");
        Screens.tap("Logout");
        Screens.tap("Login with ID");
        Screens.tap("Forgot Password?");
        Screens.type("ID", "player05");
        // Submitting the ID makes the server hold an OTP, which lastOtp hands to the Reset
        // Password form.
        Screens.tap("Submit");
        waitForText("Reset Password");
        Screens.type("OTP Code", server.lastOtp());
        Screens.type("New password", "newPass123");
        Screens.type("Confirm new password", "newPass123");
        Screens.tap("Submit");
        waitForText("Reset password successful.");
        // Closing the success alert lands on the ID login form, where the old password is refused
        // and the new one is accepted.
        Screens.tap("Close");

        Screens.type("ID", "player05");
        Screens.type("Password", "oldPass123");
        Screens.tap("Login");
        waitForText("ID or password incorrect");
        Screens.tap("Close");
        Screens.type("Password", "newPass123");
        Screens.tap("Login");
        waitForText("Welcome,");
    }

    @Test
    public void guestBindsToANewIdAndLogsInWithIt() throws Exception {
        startGame();
        PlatformHandler.login(6);
        Screens.idle();
        Screens.tap("Play as Guest");
        waitForText("bind account");
        // Binding asks for a new ID, a password and an email, then shows the signed-in banner.
        Screens.tap("Bind");
        Screens.type("New ID", "player06");
        Screens.type("Password", "s3cretPass");
        Screens.type("Email", "p6@mail.example");
        Screens.tap("Submit");
        waitForText("Welcome,");
        assertTrue(Screens.texts().contains("Logout"));
        Screens.tap("Logout");

        logIn("player06", "s3cretPass");
        waitForText("Welcome,");
        continueAfterBanner();
        JSONObject info = gameLogin();
        // The bound account keeps the guest's uid 100001 and now logs in by ID as player06.
        assertEquals("100001", info.getString("uid"));
        assertEquals("player06", info.getString("username"));
    }

    @Test
    public void savedTokenIsRefreshedAndAnUnknownOneLeadsToTheLoginChoice() throws Exception {
        // With no saved token, the first Login opens the choice dialog, and the guest login saves
        // a token.
        Robolectric.buildActivity(GOSUSDKActivity.class).setup();
        GOSUSDKBridge.InitSdkService("GosuSdk", "OnSdkMessage");
        GOSUSDKBridge.Login();
        Screens.idle();
        Screens.tap("Play as Guest");
        waitForText("Welcome,");
        continueAfterBanner();
        // The first token is kept to compare with the second and to put back later.
        String first = new JSONObject(UnityPlayer.MESSAGES.get(0).message).getJSONObject("data").getString("accessToken");

        // With a token saved, Login reaches the banner without showing DialogMain.
        GOSUSDKBridge.Login();
        Screens.idle();
        assertTrue(Screens.dialogs().stream().noneMatch(dialog -> dialog instanceof DialogMain));
        waitForText("Welcome,");
        continueAfterBanner();
        JSONObject second = new JSONObject(UnityPlayer.MESSAGES.get(1).message).getJSONObject("data");
        assertEquals("100001", second.getString("userId"));
        // The second login returns a new token and stores it in place of the first.
        assertNotEquals(first, second.getString("accessToken"));
        assertEquals(second.getString("accessToken"), GosuSDKUtils.getAccessToken(RuntimeEnvironment.getApplication()));

        // Saving the first, already replaced, token makes the next Login fail on it: the login
        // choice shows, the saved token is cleared to an empty string, and no third message goes
        // to Unity.
        GosuSDKUtils.saveAccessToken(RuntimeEnvironment.getApplication(), first);
        GOSUSDKBridge.Login();
        waitForText("Login with ID");
        assertEquals("", GosuSDKUtils.getAccessToken(RuntimeEnvironment.getApplication()));
        assertEquals(2, UnityPlayer.MESSAGES.size());
    }

    // ---- helpers

    private static void startGame() {
        // Storage permissions are granted before the activity exists, so the game shell finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** From the login choice: the ID login form, filled in and sent. */
    private static void logIn(String id, String password) {
        Screens.tap("Login with ID");
        Screens.type("ID", id);
        Screens.type("Password", password);
        Screens.tap("Login");
    }


    /** The game's one answer to its login call: a success; its info. */
    private static JSONObject gameLogin() throws Exception {
        // Exactly one recorded call to any handle, the login's answer, whose text is a JSON
        // object.
        assertEquals(1, Cocos2dxLuaJavaBridge.CALLS.size());
        JSONObject answer = new JSONObject(Cocos2dxLuaJavaBridge.CALLS.get(0).text);
        assertEquals("success", answer.getString("result"));
        return answer.getJSONObject("info");
    }

    /**
     * Lets the welcome banner finish: 3 seconds of main-looper time run its delayed step, then
     * Screens.idle runs whatever that step posts.
     */
    private static void continueAfterBanner() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.idle();
    }

    /**
     * Waits until any shown text contains part, so "Welcome," matches a greeting followed by the
     * user name.
     */
    private static void waitForText(String part) {
        Screens.waitFor(part, () -> Screens.texts().stream().anyMatch(t -> t.contains(part)));
    }
}
