/*
 * Cocos2dx activity that passes its lifecycle and system callbacks to the SDKManager and
 * PluginManager singletons. Most callbacks call super first, then the SDK, then the plugins;
 * onDestroy reverses this so both managers are released before the activity. Plugins get only the
 * lifecycle calls, new intents and activity results. Input, back, permission, configuration, focus
 * and state-bundle callbacks go only to the SDK. The SDK can consume key and touch events before
 * the engine sees them.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jallatro.game.PluginManager;
import com.jallatro.game.SDKManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's start: joins the SDK manager and the plugins to the engine's activity and hands
 * each lifecycle callback on to both.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Public and static, so any code in the app can reach the activity that was created most
     * recently.
     */
    public static AppActivity mInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before either manager is called, so anything they run during onCreate can already
        // read mInstance.
        mInstance = this;
        SDKManager.getInstance().onCreate(this);
        // Each time the activity is created, the plugins get init with it before onCreate.
        PluginManager.getInstance().init(this);
        PluginManager.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart();
        PluginManager.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.getInstance().onRestart();
        PluginManager.getInstance().onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().onPause();
        PluginManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
        PluginManager.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.getInstance().onStop();
        PluginManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // The managers are released before super.onDestroy, the reverse of the order in the other
        // callbacks.
        SDKManager.getInstance().onDestroy();
        PluginManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
        PluginManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The plugins see every result. super runs only when the SDK's call returns false.
        PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (!SDKManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The SDK hears the back press before super, which may finish the activity.
        SDKManager.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKManager.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SDKManager.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The OR short-circuits: when the SDK returns true, the event is consumed and super never
        // sees it. dispatchTouchEvent works the same way.
        return SDKManager.getInstance().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return SDKManager.getInstance().dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // The SDK is told before super.finish starts closing the activity.
        SDKManager.getInstance().finish();
        super.finish();
    }
}
