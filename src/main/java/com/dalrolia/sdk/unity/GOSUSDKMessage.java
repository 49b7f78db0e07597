/*
 * Builds the JSON text sent back to Unity for one action: action and status are fixed at
 * construction, addData collects the data pairs, and toString assembles all three into a fresh
 * object on each call.
 */
package com.dalrolia.sdk.unity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer to Unity. toString() is the text Unity receives, e.g.
 * {"action":"Login","status":"onSuccess","data":{"userId":"1","userName":"a","accessToken":"t"}}.
 */
public class GOSUSDKMessage {
    private final String action;
    private final String status;
    private final JSONObject data = new JSONObject();

    public GOSUSDKMessage(String action, String status) {
        this.action = action;
        this.status = status;
    }

    public void addData(String key, String value) {
        try {
            // A null value is stored as JSONObject.NULL, so the key stays and prints as null
            // rather than being dropped; adding a key again replaces its value.
            data.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        JSONObject message = new JSONObject();
        try {
            message.put("action", action);
            message.put("status", status);
            message.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message.toString();
    }
}
