/*
 * Hosts the Unity player as the whole screen and forwards lifecycle, configuration, focus and
 * input events to it. It also starts the SDK and passes lifecycle events and activity results to
 * the shared instance held by GOSUSDKBridge.
 */
package com.dalrolia.sdk.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.unity3d.player.UnityPlayer;

public class GOSUSDKActivity extends Activity {

    public static int IAP_RQ_CODE = 99;

    protected UnityPlayer mUnityPlayer;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The title-less window feature has to be requested before any content is set, so this
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Creates the SDK instance once; later InitSdk calls from the bridge do nothing because
        // the init flag is already set.
        GOSUSDKBridge.InitSdk();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code: the purchase code reaches only the base class, the
        // floating-view code reaches only the SDK's floating handler, and any other code goes to
        // both the base class and the SDK.
        if (requestCode == IAP_RQ_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == GosuSDKConstant.FLOATING_RQ_CODE) {
            GOSUSDKBridge.sdk.checkResultForFloatingView(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            GOSUSDKBridge.sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override protected void onDestroy() {
        if (GOSUSDKBridge.sdk != null) {
            GOSUSDKBridge.sdk.gosuSDKOnDestroy();
        }
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override protected void onPause() {
        super.onPause();
        if (GOSUSDKBridge.sdk != null) {
            GOSUSDKBridge.sdk.gosuSDKOnPause();
        }
        mUnityPlayer.pause();
    }

    @Override protected void onResume() {
        super.onResume();
        if (GOSUSDKBridge.sdk != null) {
            GOSUSDKBridge.sdk.gosuSDKOnResume();
        }
        mUnityPlayer.resume();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events go straight to Unity here; other key events take normal
        // dispatch, which reaches the onKeyDown and onKeyUp overrides below that also inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
}
