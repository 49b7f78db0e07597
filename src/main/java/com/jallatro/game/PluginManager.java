/*
 * Holds a lazily created singleton. Its plugin map is filled once, in the constructor, and keyed
 * by the names split from PLUGINS. Single plugins are reached through getPlugin or
 * executePluginMethod. Each other method passes one lifecycle event or result to every map entry.
 * Iteration follows HashMap order, so no plugin is guaranteed to run before another.
 */
package com.jallatro.game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralronex.game.yxw.BuildConfig;
import com.jallatro.game.plugins.Plugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.cocos2dx.lua.AppActivity;

/**
 * Loads the plugins named in BuildConfig.PLUGINS, separated by ':', from the
 * com.jallatro.game.plugins package, and fans each lifecycle call out to every one of them.
 */
public class PluginManager {
    /**
     * Stored by init(Activity).
     */
    private Activity mActivity = null;
    /**
     * Keys are the exact segments of PLUGINS, such as "CrashReport".
     */
    public HashMap<String, Plugin> mPluginMap = new HashMap<String, Plugin>();
    public static PluginManager instance;

    public static final String PACKAGE_NAME = "com.jallatro.game.plugins.";

    public PluginManager() {
        try {
            // With PLUGINS = "CrashReport", the only plugin is
            // com.jallatro.game.plugins.CrashReport. Calls naming "JPush", "Talking" or
            // "GameRequestHelper" therefore find no plugin.
            String[] plugins = BuildConfig.PLUGINS.split(":");
            for (int i = 0; i < plugins.length; ++i) {
                // The named class must have a public no-argument constructor and implement Plugin.
                // Otherwise the exception goes to the catch below.
                Plugin plugin = (Plugin) Class.forName(PACKAGE_NAME + plugins[i]).newInstance();
                mPluginMap.put(plugins[i], plugin);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PluginManager getInstance() {
        // Created on first use, so the map is loaded by whichever call reaches it first.
        if (instance == null) {
            instance = new PluginManager();
        }

        return instance;
    }

    public void init(Activity activity) {
        mActivity = activity;

        Iterator iter = mPluginMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Plugin plugin = (Plugin) entry.getValue();
            plugin.init(activity);
        }
    }

    public Plugin getPlugin(String pluginName) {
        return mPluginMap.get(pluginName);
    }

    /**
     * The lookup is exact and case-sensitive against the map keys.
     */
    public void executePluginMethod(String pluginName, String functionName, Vector params) {
        Plugin plugin = getPlugin(pluginName);
        plugin.execute(functionName, params);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator iter = mPluginMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Plugin plugin = (Plugin) entry.getValue();
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The activity argument is not passed on, since Plugin.onCreate takes no arguments.
     */
    public void onCreate(AppActivity activity) {
        Iterator iter = mPluginMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Plugin plugin = (Plugin) entry.getValue();
            plugin.onCreate();
        }
    }

    public void onStart() {
        Iterator iter = mPluginMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Plugin plugin = (Plugin) entry.getValue();
            plugin.onStart();
        }
    }

    public void onRestart() {
        Iterator iter = mPluginMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Plugin plugin = (Plugin) entry.getValue();
            plugin.onRestart();
        }
    }

    public void onPause() {
        Iterator iter = mPluginMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Plugin plugin = (Plugin) entry.getValue();
            plugin.onPause();
        }
    }

    public void onResume() {
        Iterator iter = mPluginMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Plugin plugin = (Plugin) entry.getValue();
            plugin.onResume();
        }
    }

    public void onStop() {
        Iterator iter = mPluginMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Plugin plugin = (Plugin) entry.getValue();
            plugin.onStop();
        }
    }

    public void onDestroy() {
        Iterator iter = mPluginMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Plugin plugin = (Plugin) entry.getValue();
            plugin.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        Iterator iter = mPluginMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Plugin plugin = (Plugin) entry.getValue();
            plugin.onNewIntent(intent);
        }
    }

    /**
     * The Application overload. It is separate from init(Activity) and does not set mActivity.
     */
    public void init(Application application) {
        Iterator iter = mPluginMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Plugin plugin = (Plugin) entry.getValue();
            plugin.init(application);
        }
    }
}
