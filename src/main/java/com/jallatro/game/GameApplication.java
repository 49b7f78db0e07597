package com.jallatro.game;

import android.app.Application;

/**
 * The app's Application: hands itself to the plugins before any Activity exists.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any Activity is created, so the plugins start ahead of the first screen.
        PluginManager.getInstance().init(this);
    }
}
