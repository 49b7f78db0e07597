// Stand-in for the Facebook SDK's GraphResponse: the answered object, or null on error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }
}
