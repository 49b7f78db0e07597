// Stand-in for the Facebook SDK's GraphRequest ("me" request only): answers on the main thread with the
// token's user, built from the token itself, limited to the asked "fields" (default id,name); email only
// when the token holds the email permission. A null token gets a null object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Builds the reply object before posting, so parameters set after executeAsync are not seen;
 * token_for_business is a name-based UUID of the user id, ids_for_business lists that id alone,
 * and unknown fields are dropped.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = accessToken == null ? null : me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private JSONObject me() {
        String userId = accessToken.getUserId();
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", userId);
                        break;
                    case "name":
                        me.put("name", "Facebook User " + userId);
                        break;
                    case "email":
                        if (accessToken.hasPermission("email")) {
                            me.put("email", "fb" + userId + "@mail.example");
                        }
                        break;
                    case "token_for_business":
                        me.put("token_for_business", UUID.nameUUIDFromBytes(userId.getBytes(StandardCharsets.UTF_8)).toString());
                        break;
                    case "ids_for_business":
                        me.put("ids_for_business", new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", userId))));
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
