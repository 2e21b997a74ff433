/*
 * Wraps one billing response code. Only 0 counts as success, and the code picks the string
 * resource shown to the user; the text itself is read through the application instance.
 */
package com.tordabex.in_app_billing;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;

/**
 * Outcome of a billing operation: the billing service's response code (0 = OK) or one of the helper's own
 * negative codes.
 */
public class BillingResult {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int REMOTE_ERROR = -1001;
    static final int BAD_RESPONSE = -1002;
    static final int SEND_INTENT_FAILED = -1004;

    private final int response;

    BillingResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        // Any nonzero code is a failure, whether it is a positive code from the service or one of
        // the helper's negative codes.
        return !isSuccess();
    }

    /** The message to show the user. */
    public int getMessageId() {
        switch (response) {
            case USER_CANCELED:
                return R.string.error_operation_is_canceled;
            case ITEM_ALREADY_OWNED:
                return R.string.error_item_already_owned;
            // Every other code, such as 3 or -1002, falls back to the generic cannot-get-purchase
            // message.
            default:
                return R.string.in_app_product_cannot_get_purchase;
        }
    }

    public String getMessage() {
        return MainApp.getInstance().getString(getMessageId());
    }

    @Override
    public String toString() {
        return "BillingResult: " + response;
    }
}
