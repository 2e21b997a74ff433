/*
 * Turns a Firebase exception into a user-facing string resource. It sorts first by exception type,
 * and authentication errors are then sorted by their error code. Any type or code not listed falls
 * back to a generic string. ErrorMessageResolver reaches it for every FirebaseException.
 */
package com.tordabex.common

import android.support.annotation.StringRes
import com.Magento.MobileAssistant.R

object FirebaseErrorMessageResolver {
    /**
     * Returns a resource id, not text, and the caller resolves it with getString on a context.
     */
    @StringRes
    fun firebaseErrorStringRes(throwable: com.google.firebase.FirebaseException): Int {
        return with(throwable) {
            // Auth codes are compared as exact strings, so any unlisted code gives
            // error_authentication. For example, ERROR_WEAK_PASSWORD yields
            // error_invalid_password_format and ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL
            // yields error_account_with_email_address_already_exists.
            when (this) {
                is com.google.firebase.auth.FirebaseAuthException ->
                    when (this.getErrorCode()) {
                        "ERROR_INVALID_USER_TOKEN" -> R.string.error_invalid_user_token
                        "ERROR_USER_TOKEN_EXPIRED" -> R.string.error_user_token_expired
                        "ERROR_USER_NOT_FOUND" -> R.string.error_user_not_found
                        "ERROR_OPERATION_NOT_ALLOWED" -> R.string.error_operation_not_allowed
                        "ERROR_USER_DISABLED" -> R.string.error_user_disabled
                        "ERROR_WRONG_PASSWORD" -> R.string.error_wrong_password
                        "ERROR_REQUIRES_RECENT_LOGIN" -> R.string.error_requires_recent_login
                        "ERROR_MISSING_EMAIL" -> R.string.error_missing_email
                        "ERROR_EMAIL_ALREADY_IN_USE" -> R.string.error_email_already_in_use
                        "ERROR_INVALID_EMAIL" -> R.string.error_invalid_email_format
                        "SERVER_ERROR" -> R.string.server_error
                        "ERROR_WEAK_PASSWORD" -> R.string.error_invalid_password_format
                        "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL" -> R.string.error_account_with_email_address_already_exists

                        else -> R.string.error_authentication
                    }
                is com.google.firebase.FirebaseTooManyRequestsException -> R.string.error_too_many_requests
                is com.google.firebase.FirebaseNetworkException -> R.string.error_failed_to_perform_operation_due_to_network_exception
                is com.google.firebase.FirebaseApiNotAvailableException -> R.string.device_not_support_google_play_service_firebase_api_exception

                else -> R.string.error_unknown
            }
        }
    }
}
