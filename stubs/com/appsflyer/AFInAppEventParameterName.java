// Stand-in for the AppsFlyer SDK's AFInAppEventParameterName: event value keys.
package com.appsflyer;

public interface AFInAppEventParameterName {
    String REVENUE = "af_revenue";
    String CONTENT_ID = "af_content_id";
    String CONTENT_TYPE = "af_content_type";
    String CURRENCY = "af_currency";
    String CUSTOMER_USER_ID = "af_customer_user_id";
    String CONTENT = "af_content";
    String DESCRIPTION = "af_description";
}
