/*
 * Checks GOSUSDKActivity as the entry activity of a Unity game. Setup puts a UnityPlayer first in
 * the content view, makes the activity UnityPlayer.currentActivity, and creates one SDK, held by
 * both GOSUSDKBridge.sdk and Gosu.mGosu. Destroying the activity takes the floating button's
 * window down and clears FloatingView.instance.
 */
package com.dalrolia.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolia.sdk.FloatingView;
import com.dalrolia.sdk.Gosu;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import testsupport.Screens;

/** U1: the activity Android starts in a Unity game. */
@RunWith(RobolectricTestRunner.class)
public class GOSUSDKActivityTest {

    @Before
    public void setUp() {
        Screens.reset();
    }

    @Test
    public void startHostsThePlayerAndCreatesTheSdkOnce() {
        GOSUSDKActivity activity = Robolectric.buildActivity(GOSUSDKActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        Gosu sdk = GOSUSDKBridge.sdk;
        assertNotNull(sdk);

        // Unity's own init after the activity's keeps the one SDK.
        GOSUSDKBridge.InitSdkService("GameObjectName", "OnSdkMessage");
        GOSUSDKBridge.InitSdk();
        assertSame(sdk, GOSUSDKBridge.sdk);
        assertSame(sdk, Gosu.mGosu);
    }

    @Test
    public void destroyingTheActivityTakesTheFloatingButtonDown() {
        // Overlay drawing is allowed, so ShowFloating starts the FloatingView service instead of
        // asking for the permission.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<GOSUSDKActivity> controller = Robolectric.buildActivity(GOSUSDKActivity.class).setup();
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        // The windows before the button, so the difference below is the button's window alone.
        List<View> before = windows.getViews();
        GOSUSDKBridge.ShowFloating();
        // Robolectric only records a started service; building and creating it from that intent
        // adds the button's window.
        Robolectric.buildService(FloatingView.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        List<View> button = new ArrayList<>(windows.getViews());
        button.removeAll(before);
        assertEquals(1, button.size());

        // Pause and resume reach the SDK too; without an ad video playing they change nothing to see.
        controller.pause().resume().destroy();

        // Destroy clears the static FloatingView.instance and removes the button's view from the
        // window manager.
        assertNull(FloatingView.instance);
        assertFalse(windows.getViews().contains(button.get(0)));
    }
}
