/*
 * A single shared object that loads an SDKWrapper implementation by reflection and routes the
 * game's SDK calls to it. Integer callbacks are handed to the wrapper through its set*Handler
 * methods before the matching action starts, so the wrapper can report back when that action ends.
 * Actions such as init, login, logout, exit and pay are posted to the UI thread through the stored
 * AppActivity, so onCreate(AppActivity) must run before them. Lifecycle and input methods are
 * forwarded straight through, returning the wrapper's result where there is one. If the wrapper
 * class fails to load, mSDKWrapper stays null and every method that reaches it throws a
 * NullPointerException.
 */
package com.jallatro.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ralronex.game.yxw.BuildConfig;

import org.cocos2dx.lua.AppActivity;

/**
 * sdk管理器。
 */
public class SDKManager {
    /**
     * Set only by onCreate(AppActivity); until then it is null, and any method that posts to the
     * UI thread would fail.
     */
    private AppActivity mActivity = null;//主Activity
    /**
     * Created on the first getInstance() call and returned unchanged on every later call.
     */
    private static SDKManager instance = null;//sdk实例
    /**
     * The concrete class is chosen at build time through BuildConfig.SDK_WRAPPER_NAME, so this
     * code compiles without knowing which SDK is linked.
     */
    private SDKWrapper mSDKWrapper = null;//SDK包装类

    /**
     * SDKManager构造方法，通过反射加载GosuWrapper包装类。
     */
    public SDKManager() {
        try {
            // newInstance() needs a public no-argument constructor, and the cast fails unless the
            // loaded class implements or extends SDKWrapper.
            mSDKWrapper = (SDKWrapper)Class.forName(BuildConfig.SDK_WRAPPER_NAME).newInstance();
        } catch(Exception e) {
            // Any failure is only printed, which leaves mSDKWrapper null for the life of this
            // instance.
            e.printStackTrace();
        }
    }

    /**
     * 获取SDKManager实例。
     * @return SDKManager实例
     */
    public static SDKManager getInstance() {
        // Lazy creation runs the reflective load in the constructor only once, on this first call.
        if (null == instance) {
            instance = new SDKManager();
        }
        return instance;
    }

    /**
     * 获取渠道名。
     * @return 渠道名
     */
    public String getChannelName() {
        return this.mSDKWrapper.getChannelName();
    }

    /**
     * 初始化。
     * @param iCallback 回调
     */
    public void initSDK(final int iCallback) {
        //异步回调，记录到sdk回调callback当中
        this.mSDKWrapper.setInitHandler(iCallback);
        // The init handler is stored first, so the wrapper already has the callback when init()
        // runs and reports its result. runOnUiThread runs the task at once if called on the UI
        // thread, and otherwise queues it.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKManager.this.mSDKWrapper.init();
            }
        });
    }

    /**
     * 登录。
     * @param iCallback 回调
     */
    public void login(final int iCallback, int iIsSwitchAccount) {
        //异步回调，记录到sdk回调callback当中
        this.setLoginHandler(iCallback);
        // The login callback is registered through setLoginHandler before login() is queued, for
        // the same reason as in initSDK.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKManager.this.mSDKWrapper.login();
            }
        });
    }

    /**
     * 退出登录。
     */
    public void logout() {
        // No handler is stored here; any logout result goes to whatever setLogoutHandler last
        // registered.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKManager.this.mSDKWrapper.logout();
            }
        });
    }

    /**
     * 切换账号。
     * @param iCallback 回调
     */
    public void switchAccount(int iCallback) {
        // Only records the callback; no switch is started from this method.
        this.setSwitchAccountHandler(iCallback);
    }

    /**
     * 设置角色信息。
     * @param strJsonContent json串信息
     */
    public void setGameRoleInfo(final String strJsonContent) {
        // strContent is final so the posted Runnable can read it when it later runs on the UI
        // thread.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKManager.this.mSDKWrapper.setGameRoleInfo(strJsonContent);
            }
        });
    }

    /**
     * 退出。
     * @param iCallback 回调
     */
    public void exit(final int iCallback) {
        // The exit callback must be in place before exit() runs, since the wrapper reports through
        // it.
        this.setExitHandler(iCallback);
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKManager.this.mSDKWrapper.exit();
            }
        });
    }

    /**
     * 充值。
     * @param strUserInfo 玩家信息
     * @param strOrderInfo 订单信息
     * @param iCallback 回调
     */
    public void pay(final String strUserInfo, final String strOrderInfo, final int iCallback) {
        // The pay handler is set on the calling thread, and pay() is then queued with both final
        // strings captured.
        this.setPayHandler(iCallback);
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKManager.this.mSDKWrapper.pay(strUserInfo, strOrderInfo);
            }
        });
    }

    /**
     * 设置登录回调。
     * @param iCallback 回调
     */
    public void setLoginHandler(int iCallback) {
        this.mSDKWrapper.setLoginHandler(iCallback);
    }

    /**
     * 设置退出登录回调。
     * @param iCallback 回调
     */
    public void setLogoutHandler(int iCallback) {
        this.mSDKWrapper.setLogoutHandler(iCallback);
    }

    /**
     * 设置初始化回调。
     * @param iCallback 回调
     */
    public void setInitHandler(int iCallback) {
        this.mSDKWrapper.setInitHandler(iCallback);
    }

    /**
     * 设置切换账号回调。
     * @param iCallback 回调
     */
    public void setSwitchAccountHandler(int iCallback) {
        this.mSDKWrapper.setSwitchAccountHandler(iCallback);
    }

    /**
     * 设置退出回调。
     * @param iCallback 回调
     */
    public void setExitHandler(int iCallback) {
        this.mSDKWrapper.setExitHandler(iCallback);
    }

    /**
     * 设置支付回调。
     * @param iCallback 回调
     */
    public void setPayHandler(int iCallback) {
        this.mSDKWrapper.setPayHandler(iCallback);
    }

    /**
     * Activity onCreate() 方法。
     * @param ac 当前Activity
     */
    public void onCreate(AppActivity ac) {
        // The activity is stored before the wrapper's onCreate, so UI-thread posts work from this
        // point.
        mActivity = ac;
        this.mSDKWrapper.onCreate(ac);
    }

    /**
     * Activity onStart() 方法。
     */
    public void onStart() {
        this.mSDKWrapper.onStart();
    }

    /**
     * Activity onRestart() 方法。
     */
    public void onRestart() {
        this.mSDKWrapper.onRestart();
    }

    /**
     * Activity onPause() 方法。
     */
    public void onPause() {
        this.mSDKWrapper.onPause();
    }

    /**
     * Activity onResume() 方法。
     */
    public void onResume() {
        this.mSDKWrapper.onResume();
    }

    /**
     * Activity onStop() 方法。
     */
    public void onStop() {
        this.mSDKWrapper.onStop();
    }

    /**
     * Activity onDestroy() 方法。
     */
    public void onDestroy() {
        this.mSDKWrapper.onDestroy();
    }

    /**
     * Activity onNewIntent() 方法。
     */
    public void onNewIntent(Intent intent) {
        this.mSDKWrapper.onNewIntent(intent);
    }

    /**
     * Activity onActivityResult() 方法。
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The wrapper's boolean is passed back unchanged, so the activity learns whether the SDK
        // took this result.
        return this.mSDKWrapper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Activity finish() 方法。
     */
    public void finish() {
        this.mSDKWrapper.finish();
    }

    /**
     * Activity onBackPressed() 方法。
     */
    public void onBackPressed() {
        this.mSDKWrapper.onBackPressed();
    }

    /**
     * Activity onRequestPermissionsResult() 方法。
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.mSDKWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Activity onConfigurationChanged() 方法。
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.mSDKWrapper.onConfigurationChanged(newConfig);
    }

    /**
     * Activity onSaveInstanceState() 方法。
     */
    public void onSaveInstanceState(Bundle outState) {
        this.mSDKWrapper.onSaveInstanceState(outState);
    }

    /**
     * Activity onRestoreInstanceState() 方法。
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        this.mSDKWrapper.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Activity onWindowFocusChanged() 方法。
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        this.mSDKWrapper.onWindowFocusChanged(hasFocus);
    }

    /**
     * Activity dispatchKeyEvent() 方法。
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // As with touch events below, the wrapper's return value goes straight back to the
        // activity.
        return this.mSDKWrapper.dispatchKeyEvent(event);
    }

    /**
     * Activity dispatchTouchEvent() 方法。
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return this.mSDKWrapper.dispatchTouchEvent(ev);
    }

    /**
     * 绑定facebook。
     * @param iCallback 回调
     */
    public void bindFB(int iCallback) {
        this.mSDKWrapper.bindFB(iCallback);
    }

    /**
     * 显示用户中心。
     */
    public void showUserCenter() {
        this.mSDKWrapper.showUserCenter();
    }

    /**
     * 显示客服系统。
     */
    public void showCustomerService() {
        this.mSDKWrapper.showCustomerService();
    }
}
