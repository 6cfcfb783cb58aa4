package com.eldevex.jdsdk.listener;

import org.json.JSONObject;

/**
 * Callback that receives the payment outcome as one JSON object.
 */
public interface PayListener {
    void onPayResult(JSONObject object);
}
