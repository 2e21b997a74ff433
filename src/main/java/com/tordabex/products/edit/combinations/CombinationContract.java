/*
 * Presenter-side contract that takes server JSON through JsonCallback's onResult.
 */
package com.tordabex.products.edit.combinations;

import com.tordabex.products.edit.callbacks.JsonCallback;

public interface CombinationContract extends JsonCallback {
}
