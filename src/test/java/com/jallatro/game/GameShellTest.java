/*
 * Starts AppActivity under Robolectric and drives PlatformHandler's static methods as the Lua side
 * would, reading replies from Cocos2dxLuaJavaBridge.CALLS by handle and retained handles from
 * RETAINS. It covers start-up wiring (SDK wrapper, plugins, billing, lifecycle), the
 * storage-permission flow of initSDK, dialogs, device queries, recording and playback, the
 * clipboard, exit and restart, and listener handles. PushService and RestartService are run on
 * their own. Most tests call start() themselves, so some can first set state such as permissions
 * or the Firebase screen name before the activity is created.
 */
package com.jallatro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.android.billingclient.api.BillingClient;
import com.dalrolia.sdk.Gosu;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallatro.game.plugins.CrashReport;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import testsupport.Screens;

/** The game shell's jobs (G1..G19) as Lua reaches them: PlatformHandler's static methods on a started AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    /**
     * Order matters: the permission request is compared with this array as a list.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    /**
     * Kept so a test can run the activity's pause, stop and destroy.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() {
        Screens.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds AppActivity through create, start and resume and runs the main-thread work it posted,
     * before any PlatformHandler call.
     */
    private void start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        Screens.idle();
    }

    /**
     * Returns the text of the last answer sent to handle, or null if there is none, which tests
     * use to check that no answer has gone out yet; with two answers to handle 5 it returns the
     * second.
     */
    private String lastAnswer(int handle) {
        String text = null;
        for (Cocos2dxLuaJavaBridge.Call call : Cocos2dxLuaJavaBridge.CALLS) {
            if (call.handle == handle) {
                text = call.text;
            }
        }
        return text;
    }

    @Test
    public void startJoinsTheSdkAndThePluginsAndPassesTheLifecycleOn() {
        // Cleared first, so the screen name checked below can only come from this start.
        FirebaseAnalytics.getInstance(app).screenName = null;
        start();
        assertSame(activity, AppActivity.mInstance);
        assertTrue(PluginManager.getInstance().getPlugin("CrashReport") instanceof CrashReport);
        // onCreate reached the wrapper: it made the SDK, which tracked its first screen and connected billing.
        Gosu gosu = (Gosu) Screens.get(Screens.get(SDKManager.getInstance(), "mSDKWrapper"), "mGosu");
        assertEquals("onCreateScreen", FirebaseAnalytics.getInstance(app).screenName);
        BillingClient billing = (BillingClient) Screens.get(gosu, "billingClient");
        // billingClient is read the same way and is connected right after onCreate.
        assertTrue(billing.isReady());

        controller.pause().stop().destroy();
        assertFalse("onDestroy reaches the SDK, which ends billing", billing.isReady());
    }

    @Test
    public void initSdkWithStorageGrantedAnswersLua() throws Exception {
        // Storage is already granted before start.
        shadowOf(app).grantPermissions(STORAGE);
        start();
        PlatformHandler.initSDK(5);
        Screens.idle();
        JSONObject answer = new JSONObject(lastAnswer(5));
        assertEquals("success", answer.getString("result"));
        // Success carries an empty message, and no permission request was made.
        assertEquals("", answer.getString("message"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void initSdkWithoutStorageAsksAndAnswersOnceGranted() throws Exception {
        start();
        PlatformHandler.initSDK(5);
        Screens.idle();
        // Without storage, initSDK asks for both STORAGE permissions under request code 9527.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(9527, request.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        assertNull("no answer while the request is open", lastAnswer(5));

        // The result is handed to the activity directly, as the system would after the request.
        activity.onRequestPermissionsResult(9527, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Screens.idle();
        assertEquals("success", new JSONObject(lastAnswer(5)).getString("result"));
    }

    @Test
    public void initSdkWithStorageDeniedShowsTheExitDialog() {
        start();
        PlatformHandler.initSDK(5);
        Screens.idle();
        // One denial among the two is enough: no answer goes out and the exit dialog shows, titled
        // 系统提示.
        activity.onRequestPermissionsResult(9527, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Screens.idle();
        assertTrue(Screens.texts().contains("系统提示"));
        assertNull(lastAnswer(5));

        // Its button finishes the activity and kills this process, which ShadowProcess records
        // without ending the test run.
        Screens.tap("确定");
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loginOpensTheSdkLoginChoice() {
        start();
        PlatformHandler.login(7);
        Screens.idle();
        assertTrue(Screens.texts().toString(), Screens.texts().containsAll(
                Arrays.asList("Login with Facebook", "Login with Google", "Login with ID", "Play as Guest")));
        // The handle is retained once, so it can be answered when the login ends.
        assertEquals(Integer.valueOf(1), Cocos2dxLuaJavaBridge.RETAINS.get(7));
    }

    @Test
    public void askExitGameShowsTheExitDialogAndOnlyTheNeutralButtonExits() {
        start();
        PlatformHandler.askExitGame(8);
        Screens.idle();
        assertTrue(Screens.texts().containsAll(Arrays.asList("Xác nhận thoát", "Còn sớm, chơi thêm lát nữa nhé?")));
        // Đồng ý only closes the dialog; the game keeps running.
        Screens.tap("Đồng ý");
        assertNull(Screens.topDialog());
        assertFalse(activity.isFinishing());

        PlatformHandler.askExitGame(8);
        Screens.idle();
        // Lát chơi sau, the neutral button, finishes the activity.
        Screens.tap("Lát chơi sau");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answersChannelAppNameAndDeviceId() {
        start();
        // These answers arrive without idling the looper.
        PlatformHandler.getChannel(1);
        PlatformHandler.getAppName(2);
        PlatformHandler.getDeviceID(3);
        PlatformHandler.getDeviceID(4);
        assertEquals("Yuenan_NEW", lastAnswer(1));
        assertEquals("Siêu Thần", lastAnswer(2));
        // The device ID is 32 lowercase hex characters and is the same on a second call.
        assertTrue(lastAnswer(3), lastAnswer(3).matches("[0-9a-f]{32}"));
        assertEquals(lastAnswer(3), lastAnswer(4));
    }

    @Test
    public void phoneNumberNeedsAllThreePermissions() {
        start();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("0912345678");
        // Only two of the three permissions, so the number stays hidden and the answer is
        // unknowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        PlatformHandler.getPhoneNum(1);
        assertEquals("unknowed", lastAnswer(1));

        // With READ_CONTACTS added, the line number is answered as set.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        PlatformHandler.getPhoneNum(2);
        assertEquals("0912345678", lastAnswer(2));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("123");
        PlatformHandler.getPhoneNum(3);
        assertEquals("a number shorter than 5 with no profile number is unknown", "unknowed", lastAnswer(3));
    }

    @Test
    public void checkWifiConnectedAnswersYesOrNo() {
        start();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network answers Yes, a disconnected one No, and no wifi info at all
        // also No.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PlatformHandler.checkWifiConnected(1);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        PlatformHandler.checkWifiConnected(2);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        PlatformHandler.checkWifiConnected(3);
        assertEquals("Yes", lastAnswer(1));
        assertEquals("No", lastAnswer(2));
        assertEquals("no wifi on the device", "No", lastAnswer(3));
    }

    @Test
    public void recordIntoThePackStorageAndStopGivesTheSeconds() {
        start();
        // The storage path ends with a separator because the recording's file name is appended to
        // it as is.
        String dir = app.getFilesDir().getAbsolutePath() + File.separator;
        PlatformHandler.setPackStoragePath(dir);
        // before is taken before startRecord and started after it, bounding the real time the
        // recording ran.
        long before = System.currentTimeMillis();
        PlatformHandler.startRecord();
        long started = System.currentTimeMillis();
        // The recorder is read from RecordControl's private mRecorder to check its output file.
        MediaRecorder recorder = (MediaRecorder) Screens.get(RecordControl.getInstance(), "mRecorder");
        assertEquals(dir + "lastRecord.caf", shadowOf(recorder).getOutputPath());

        // Waits on the wall clock, not looper time, until a second has passed since startRecord
        // returned.
        Screens.waitFor("a second of recording", () -> System.currentTimeMillis() - started >= 1000);
        PlatformHandler.stopRecord(31);
        long seconds = Long.parseLong(lastAnswer(31));
        // For example, stopping 1.2 s after started and 1.3 s after before must answer 1: at least
        // one whole second and no more than the whole seconds since before.
        assertTrue(seconds + " s", seconds >= 1 && seconds <= (System.currentTimeMillis() - before) / 1000);

        PlatformHandler.stopRecord(32);
        assertEquals("nothing recording", "0", lastAnswer(32));
    }

    @Test
    public void playAnswersOkAtTheEndAndErrorForABadFile() {
        start();
        String good = app.getFilesDir() + "/lastRecord.caf";
        // The shadow player treats this file as 1500 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good), new ShadowMediaPlayer.MediaInfo(1500, 0));
        PlatformHandler.playRecord(good, 41);
        Screens.idle();
        assertNull("still playing", lastAnswer(41));
        // Advancing the looper 1500 ms plays the file to its end, which answers ok.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("ok", lastAnswer(41));

        String bad = app.getFilesDir() + "/missing.caf";
        // Setting this file as the data source throws, and the error answer comes at once, without
        // idling.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("no such file"));
        PlatformHandler.playRecord(bad, 42);
        assertEquals("error", lastAnswer(42));

        String broken = app.getFilesDir() + "/broken.caf";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1500, 0);
        // An error scheduled 500 ms into a 1500 ms file ends playback with error instead of ok.
        info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken), info);
        PlatformHandler.playRecord(broken, 43);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("a media error while playing", "error", lastAnswer(43));
    }

    @Test
    public void copyToClipboardPutsTheText() {
        start();
        PlatformHandler.copyToClipboard("GIFT-2024");
        Screens.idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void exitEndsTheProcessAndRestartRelaunchesTheGame() {
        start();
        // exit finishes the activity and kills the process, which ShadowProcess only records.
        PlatformHandler.exit();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // A new activity, since the first is finishing.
        start();
        SecurityManager before = System.getSecurityManager();
        // System.exit would end the test JVM, so this manager turns the exit check into a
        // SecurityException carrying the status and allows every other permission check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        try {
            // restart ends with System.exit(0), caught here as the exception.
            SecurityException exit = assertThrows(SecurityException.class, PlatformHandler::restart);
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored even if an assertion fails, so later tests run with the previous manager.
            System.setSecurityManager(before);
        }
        // Before exiting, restart started AppActivity again and finished the current one.
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listenersKeepTheirHandlesAndReleaseTheEarlierOne() {
        start();
        // switchAccount with 12 replaces the listener set with 11: 11 is released and 12 is
        // retained once. The second setLogoutListener does the same to 21.
        PlatformHandler.setSwitchAccountListener(11);
        PlatformHandler.switchAccount(12);
        PlatformHandler.setLogoutListener(21);
        PlatformHandler.setLogoutListener(22);
        assertNull(Cocos2dxLuaJavaBridge.RETAINS.get(11));
        assertEquals(Integer.valueOf(1), Cocos2dxLuaJavaBridge.RETAINS.get(12));
        assertNull(Cocos2dxLuaJavaBridge.RETAINS.get(21));
        assertEquals(Integer.valueOf(1), Cocos2dxLuaJavaBridge.RETAINS.get(22));
    }

    @Test
    public void pushServiceNotifiesOnlyWhileTheGameIsInTheBackground() {
        // Key 7 becomes the notification id read back below; Title and Content become its title
        // and text.
        Intent push = new Intent(app, PushService.class)
                .putExtra("Title", "Boss").putExtra("Content", "The boss is up").putExtra("Key", "7");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Since API 21 the running tasks hold only the game's own task, in the foreground or not.
        shadowOf(activities).setTasks(Collections.singletonList(topTask(app.getPackageName())));

        // With the game process in the foreground, the service posts nothing.
        shadowOf(activities).setProcesses(Collections.singletonList(gameProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
        assertEquals("the game is on top", 0, shadowOf(notifications).size());

        // With the same process cached, notification 7 is posted.
        shadowOf(activities).setProcesses(Collections.singletonList(gameProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)));
        Robolectric.buildService(PushService.class, push).create().startCommand(0, 2);
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Boss", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The boss is up", shown.extras.getString(Notification.EXTRA_TEXT));
        // The channel the notification names has been created on the manager.
        assertNotNull("posted on a channel that exists", notifications.getNotificationChannel(shown.getChannelId()));
    }

    /**
     * A task whose top activity is in the given package, so the game's task looks on top in both
     * cases.
     */
    private static ActivityManager.RunningTaskInfo topTask(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        return task;
    }

    private ActivityManager.RunningAppProcessInfo gameProcess(int importance) {
        // This process under the game's package name; only its importance differs between the two
        // cases.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        return process;
    }

    @Test
    public void restartServiceStartsTheLaunchActivityAfterTheDelay() {
        // delay is a long of 3000 ms; packagename names the app whose launch activity is started.
        Intent restart = new Intent(app, RestartService.class).putExtra("delay", 3000L).putExtra("packagename", app.getPackageName());
        RestartService service = Robolectric.buildService(RestartService.class, restart).create().startCommand(0, 1).get();
        // At 2900 ms nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // The last 100 ms reach the delay: AppActivity is started, and the service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void permissionAndActivityResultsReachTheWrapper() {
        start();
        // A result for request code 9527 reaches the wrapper even with both permissions denied;
        // the wrapper records got_permissions as true in the SimpleData preferences.
        activity.onRequestPermissionsResult(9527, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(app.getSharedPreferences("SimpleData", Context.MODE_PRIVATE).getBoolean("got_permissions", false));

        // Without the overlay permission the SDK asks for it; the cancelled result for
        // FLOATING_RQ_CODE passes through the activity to the SDK, which shows the denial toast.
        ShadowSettings.setCanDrawOverlays(false);
        Gosu.mGosu.showFloatingView();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GosuSDKConstant.FLOATING_RQ_CODE, asked.requestCode);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("You has denied permission draw to show floating button.", ShadowToast.getTextOfLatestToast());
    }
}
