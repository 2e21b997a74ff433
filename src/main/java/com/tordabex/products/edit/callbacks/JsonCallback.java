/*
 * Callback interface that delivers a JSON object result to its caller.
 */
package com.tordabex.products.edit.callbacks;

import org.json.JSONObject;

public interface JsonCallback {

    void onResult(JSONObject json);

}
