package com.eldevex.jdsdk.listener;

import org.json.JSONObject;

/**
 * Callback that receives the login outcome as one JSON object.
 */
public interface LoginListener {
    void onLoginResult(JSONObject object);
}
