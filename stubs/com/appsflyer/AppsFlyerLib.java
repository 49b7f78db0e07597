// Stand-in for the AppsFlyer SDK's AppsFlyerLib: sends nothing; keeps what it is told in its public fields.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Dev key given to startTracking (null until tracking starts). */
    public volatile String devKey;
    public volatile String uninstallToken;
    public volatile String customerUserId;
    /** Every tracked event, in order: name and a copy of its values. */
    public final List<Map.Entry<String, Map<String, Object>>> events = new CopyOnWriteArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application, String key) {
        devKey = key;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null ? new HashMap<String, Object>() : new HashMap<>(eventValues);
        events.add(new AbstractMap.SimpleImmutableEntry<>(eventName, values));
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }
}
