package com.jallatro.game.plugins;

import android.app.Application;

import com.ralronex.game.yxw.BuildConfig;

/**
 * Starts crash reporting as soon as the Application hands itself to the plugins.
 */
public class CrashReport extends Plugin {
    @Override
    public void init(Application application) {
        // The app id comes from the build config. Debug builds pass true as the debug flag.
        com.tencent.bugly.crashreport.CrashReport.initCrashReport(application, BuildConfig.BUGLY_APPID, BuildConfig.DEBUG);
    }
}
