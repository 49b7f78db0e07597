/*
 * Robolectric tests that drive the SDK through the Lua bridge, PlatformHandler, and the Unity
 * bridge, GOSUSDKBridge, against an SdkServer taken in setUp and stopped in tearDown. Results are
 * read from Cocos2dxLuaJavaBridge.CALLS for Lua and from UnityPlayer.MESSAGES for Unity, where
 * each message is JSON with action, status and data. The server's recorded orders and reports are
 * checked too. Most tests first log in by registering USER on the SDK's screens and waiting out
 * the welcome banner.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.VideoView;

import com.android.billingclient.api.BillingClient;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryAuthorization;
import com.dalrolia.sdk.unity.GOSUSDKActivity;
import com.dalrolia.sdk.unity.GOSUSDKBridge;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;
import com.jallatro.game.PlatformHandler;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import sdkserver.SdkServer;
import testsupport.Screens;

/** Payment, ads, tracking and OtherService's server calls, through the game's and Unity's hosts. */
@RunWith(RobolectricTestRunner.class)
public class PaymentAdsTest {
    /**
     * Every login registers this name, and the order and report checks expect it back as UserName
     * or username.
     */
    private static final String USER = "player01";
    /**
     * The role JSON that each game pay sends along with the order.
     */
    private static final String ROLE = "{\"roleID\":\"r42\",\"roleName\":\"Hero\",\"serverID\":\"s7\"}";

    private SdkServer server;

    @Before
    public void setUp() {
        Screens.reset();
        // Screens.reset runs first, so each test gets a fresh server and screen state.
        server = Screens.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gamePayMapsGemCountToStoreProductAndPrice() throws Exception {
        startGameAndLogIn();
        // Each row is gems, expected product and expected amount. 300 gems is not one of the
        // listed counts and is expected to map to pack1 at 22000, like 100.
        Object[][] cases = {
                {100, "sieuthan.pack1", "22000"}, {250, "sieuthan.pack2", "69000"},
                {500, "sieuthan.pack3", "129000"}, {1000, "sieuthan.pack4", "249000"},
                {2500, "sieuthan.pack5", "629000"}, {5000, "sieuthan.pack6", "1299000"},
                {10000, "sieuthan.pack7", "2299000"}, {20000, "sieuthan.pack8", "4299000"},
                {300, "sieuthan.pack1", "22000"}};
        for (Object[] c : cases) {
            // The order id is "A" plus the gem count, e.g. "A100"; the server's order key is that
            // id with "1002" appended, "A1001002".
            String order = "A" + c[0];
            pay(order, (int) c[0]);
            // Checked with no idle after pay, so the loading dialog must appear within the pay
            // call itself.
            assertTrue("loading shows while paying", loading());
            Screens.waitFor("the order " + order, () -> server.orders().containsKey(order + "1002"));
            JSONObject received = server.orders().get(order + "1002");
            assertEquals(c[0] + " gems", c[1], received.getString("ProductId"));
            assertEquals(c[0] + " gems", c[2], received.getString("Amount"));
            assertEquals(USER, received.getString("UserName"));
            // unpaid: the listener hears the failure and the loading closes, so the next pay can start
            Screens.waitFor("the loading to close after " + order, () -> !loading());
        }
    }

    @Test
    public void secondGamePayWhileOneIsInProgressIsIgnored() {
        startGameAndLogIn();
        pay("B1", 100);
        // Sent while B1's loading is still open.
        pay("B2", 250);
        Screens.waitFor("the unpaid pay to end", () -> !loading());
        // The exact key list shows that B2 never reached the server.
        assertEquals(List.of("B11002"), new ArrayList<>(server.orders().keySet()));
    }

    @Test
    public void paymentForAnotherUserShowsItsMessageAndSendsNothing() {
        startUnityAndLogIn();
        // The username differs from the logged-in USER, so the SDK must show its error dialog,
        // send no order and give Unity no PaymentIAP answer.
        GOSUSDKBridge.PaymentIAP("someoneelse", "sieuthan.pack1", "s7", "C1", "100diamond", "22000", "Hero", "r42");
        Screens.idle();
        assertEquals(List.of("Error!", "Value's UserName invalid.", "Close"), Screens.texts());
        assertTrue(server.orders().isEmpty());
        assertTrue(unity("PaymentIAP").isEmpty());
    }

    @Test
    public void unityPaymentFailsUnpaidAndSucceedsWhenPaid() throws Exception {
        startUnityAndLogIn();
        GOSUSDKBridge.PaymentIAP(USER, "sieuthan.pack2", "s7", "U1", "250diamond", "69000", "Hero", "r42");
        Screens.waitFor("the unpaid answer", () -> unity("PaymentIAP").size() == 1);
        JSONObject failed = unity("PaymentIAP").get(0);
        assertEquals("onFail", failed.getString("status"));
        // Purchases fail by default, so the first attempt must end as a cancelled transaction.
        assertEquals("You have cancelled the transaction. (error_code 1)", failed.getJSONObject("data").getString("message"));

        // Only the next purchase goes through, so U2 is paid. The server then keys it by the plain
        // order id, with no "1002" suffix.
        BillingClient.letNextPurchaseThrough();
        GOSUSDKBridge.PaymentIAP(USER, "sieuthan.pack2", "s7", "U2", "250diamond", "69000", "Hero", "r42");
        Screens.waitFor("the paid answer", () -> unity("PaymentIAP").size() == 2);
        JSONObject paid = unity("PaymentIAP").get(1);
        assertEquals("onSuccess", paid.getString("status"));
        assertEquals("Congratulation, You have paid success on Google Play.", paid.getJSONObject("data").getString("message"));
        assertTrue(server.orders().containsKey("U2"));
    }

    @Test
    public void unityAdLoadsShowsAndRewardsClickFinishAndClose() throws Exception {
        startUnity();
        GOSUSDKBridge.InitGosuAds("ad-id-1");
        // LoadGosuAds is called only once InitGosuAds has stored its token.
        Screens.waitFor("the ads token", () -> AsyncTaskEntryAuthorization.GosuAds_Token != null);
        GOSUSDKBridge.LoadGosuAds();
        Screens.waitFor("the ad to load", () -> unity("GosuAds").size() == 1);
        // Each ads message carries a method: "0" for load, "1" for a reward (click or finish), "2"
        // for close.
        assertAds(0, "onSuccess", "0");

        GOSUSDKBridge.ShowGosuAds();
        Screens.idle();
        DialogGosuAds dialog = (DialogGosuAds) Screens.topDialog();
        ImageView image = dialog.findViewById(3);
        Screens.waitFor("the server's image", () -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // With activity checks on, starting an activity that nothing resolves throws, yet the
        // click reward is still expected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app here opens the ad's link
        image.performClick();
        Screens.waitFor("the click reward", () -> unity("GosuAds").size() == 2);
        JSONObject click = assertAds(1, "onSuccess", "1");
        // A click rewards an amount of "1" and a finished video "10", each with a non-empty
        // track_id.
        assertEquals("1", click.getString("amount"));
        assertFalse(click.getString("track_id").isEmpty());

        VideoView video = Screens.views(dialog.getWindow().getDecorView(), VideoView.class).get(0);
        // Calls the completion listener directly, as if the video had played to its end; the
        // listener is given null for the player.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Screens.waitFor("the finish reward", () -> unity("GosuAds").size() == 3);
        JSONObject finish = assertAds(2, "onSuccess", "1");
        assertEquals("10", finish.getString("amount"));
        assertFalse(finish.getString("track_id").isEmpty());

        // Clicking the view with id 2 must send method "2" and dismiss the dialog.
        dialog.findViewById(2).performClick();
        Screens.idle();
        assertAds(3, "onSuccess", "2");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unityAdLoadBeforeInitFails() throws Exception {
        startUnity();
        GOSUSDKBridge.LoadGosuAds();
        Screens.waitFor("the load answer", () -> unity("GosuAds").size() == 1);
        // Loading without InitGosuAds first must fail with method "0".
        assertAds(0, "onFail", "0");
    }

    @Test
    public void gameRoleDataReachesAppOpenReportAndInstallIsReportedOnce() {
        AppActivity game = startGameAndLogIn();
        // Waits until the first login has set the installed flag, before logging in again.
        Screens.waitFor("the install report", () -> GosuSDKUtils.getFlagInstalled(game));
        // A second login with handle 8; the check at the end shows it sends no second install
        // report.
        PlatformHandler.login(8);
        passWelcome();
        Screens.waitFor("the second login's answer", () -> Cocos2dxLuaJavaBridge.CALLS.stream().anyMatch(c -> c.handle == 8));

        PlatformHandler.setRoleData("{\"roleID\":\"r42\",\"roleName\":\"Hero\",\"serverID\":\"s7\",\"roleLevel\":\"3\","
                + "\"isNew\":false,\"gem\":\"10\",\"vip\":\"0\"}");
        // The role data must produce an app-open report keyed by role_id r42, carrying the server,
        // the role name and the logged-in user.
        Screens.waitFor("the role's app-open report", () -> appOpen("r42") != null);
        Map<String, String> report = appOpen("r42");
        assertEquals("s7", report.get("server_id"));
        assertEquals("Hero", report.get("role_name"));
        assertEquals(USER, report.get("username"));
        assertEquals(1, server.reports("installationuser").size());
    }

    @Test
    public void unityTrackingAppOpenReachesServer() {
        startUnity();
        GOSUSDKBridge.gosuTrackingAppOpen("s9", "r9", "Mage");
        Screens.waitFor("the app-open report", () -> appOpen("r9") != null);
        assertEquals("s9", appOpen("r9").get("server_id"));
        assertEquals("Mage", appOpen("r9").get("role_name"));
    }

    @Test
    public void otherServiceGiftCodeTelcosRechargeAndWallet() throws Exception {
        OtherService service = new OtherService(startGameAndLogIn());
        // Each request blocks until its listener has heard, so these calls run one after another.
        JSONObject gift = new JSONObject(request(service::GetGiftCode));
        assertEquals(1, gift.getInt("code"));
        assertFalse(gift.getString("giftcode").isEmpty());
        JSONObject telcos = new JSONObject(request(service::GetCardTelco));
        assertEquals("VTT", telcos.getJSONArray("data").getJSONObject(0).getString("CardType"));

        // The wallet starts at "0" and each recharge here adds 10000: 10000 after SER001, then
        // 20000 and 30000 in the overlapping block.
        assertEquals("0", request(service::GetWalletInfor));
        JSONObject recharge = new JSONObject(request(l -> service.WalletRecharge("VTT", "123456789012", "SER001", l)));
        assertEquals(1, recharge.getInt("code"));
        assertEquals("10000", request(service::GetWalletInfor));

        // Calls that overlap on one instance each send their own values and hear their own answer.
        List<Runnable> requests = new ArrayList<>();
        // Queued tasks do not run yet, so all three calls are issued on one instance before any of
        // them runs. They then run in order, and idling delivers their answers.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        String[] heard = new String[3];
        service.WalletRecharge("VTT", "222222222222", "SER002", listener(heard, 0));
        service.WalletRecharge("VMS", "333333333333", "SER003", listener(heard, 1));
        service.GetCardTelco(listener(heard, 2));
        requests.forEach(Runnable::run);
        Screens.idle();
        // The balances follow the run order: SER002 takes 10000 to 20000, and SER003 takes it to
        // 30000.
        assertEquals(20000, new JSONObject(heard[0]).getInt("Balance"));
        assertEquals(30000, new JSONObject(heard[1]).getInt("Balance"));
        assertEquals(3, new JSONObject(heard[2]).getJSONArray("data").length());
    }

    // The game: AppActivity started, Lua asks to log in, and the player registers an ID on the SDK's screens.
    private static AppActivity startGameAndLogIn() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        PlatformHandler.login(7);
        registerOnScreens();
        return game;
    }

    private static void startUnity() {
        Robolectric.buildActivity(GOSUSDKActivity.class).setup();
        GOSUSDKBridge.InitSdkService("GosuSDK", "OnMessage");
        Screens.idle();
    }

    private static void startUnityAndLogIn() {
        startUnity();
        GOSUSDKBridge.Login();
        registerOnScreens();
    }

    private static void registerOnScreens() {
        Screens.idle();
        Screens.register(USER, "Str0ngPass", USER + "@mail.example");
        passWelcome();
    }

    /** The welcome banner ends the login on its own after 3 s. */
    private static void passWelcome() {
        // The welcome banner is taken to be a DialogSecurity on top; advancing the main looper 3 s
        // lets it finish the login.
        Screens.waitFor("the welcome banner", () -> Screens.topDialog() instanceof DialogSecurity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void pay(String order, int gems) {
        // pay("A100", 100) sends {"nID":100,"strOrderID":"A100","nGenNum":100} with ROLE and Lua
        // handle 9.
        PlatformHandler.pay("{\"nID\":" + gems + ",\"strOrderID\":\"" + order + "\",\"nGenNum\":" + gems + "}", ROLE, 9);
    }

    private static boolean loading() {
        // Loading counts as shown while any dialog Screens lists is a ProgressDialog.
        return Screens.dialogs().stream().anyMatch(d -> d instanceof ProgressDialog);
    }

    /** Messages sent to Unity for this action, as JSON. */
    private static List<JSONObject> unity(String action) {
        List<JSONObject> found = new ArrayList<>();
        for (UnityPlayer.Message message : UnityPlayer.MESSAGES) {
            try {
                JSONObject json = new JSONObject(message.message);
                if (action.equals(json.getString("action"))) {
                    found.add(json);
                }
            } catch (JSONException e) {
                // A message that is not JSON fails the test instead of being skipped.
                throw new AssertionError(e);
            }
        }
        return found;
    }

    /** Checks the i-th GosuAds message and returns its data. */
    private static JSONObject assertAds(int i, String status, String method) throws JSONException {
        JSONObject message = unity("GosuAds").get(i);
        assertEquals(message.toString(), status, message.getString("status"));
        assertEquals(message.toString(), method, message.getJSONObject("data").getString("method"));
        return message.getJSONObject("data");
    }

    /**
     * Returns the first app-open report for this role, or null while none has arrived, so it can
     * serve as a waitFor condition.
     */
    private Map<String, String> appOpen(String roleId) {
        for (Map<String, String> report : server.reports("appopeninforeport")) {
            if (roleId.equals(report.get("role_id"))) {
                return report;
            }
        }
        return null;
    }

    /** Runs one OtherService call and returns what its listener heard. */
    private static String request(Consumer<OtherService.OnRequestListener> call) {
        // An array so that the listener can write to it; it stays null until an answer comes,
        // which ends the wait.
        String[] heard = new String[1];
        call.accept(listener(heard, 0));
        Screens.waitFor("the answer", () -> heard[0] != null);
        return heard[0];
    }

    /** A listener that puts what it hears in heard[i]. */
    private static OtherService.OnRequestListener listener(String[] heard, int i) {
        return new OtherService.OnRequestListener() {
            @Override
            public void onRequestSuccessful(String result) {
                heard[i] = result;
            }

            @Override
            public void onRequestFailed() {
                // A failure is stored as "failed", so the wait ends and any JSON check on it
                // fails.
                heard[i] = "failed";
            }
        };
    }
}
