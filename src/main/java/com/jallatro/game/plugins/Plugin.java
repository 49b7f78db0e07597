package com.jallatro.game.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.Vector;

/**
 * Base of the plugins PluginManager loads by name; each lifecycle call does nothing unless a
 * plugin overrides it.
 */
public abstract class Plugin {
    /**
     * The Activity and Application overloads are separate, so a plugin overrides only the start it
     * needs.
     */
    public void init(Activity activity) {
    }

    public void init(Application application) {
    }

    /**
     * The meaning of functionName and of the entries in params is left to each plugin.
     */
    public void execute(String functionName, Vector params) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }
}
