// Stand-in for the AppsFlyer SDK's AFInAppEventType: event names.
package com.appsflyer;

public interface AFInAppEventType {
    String LOGIN = "af_login";
    String PURCHASE = "af_purchase";
}
