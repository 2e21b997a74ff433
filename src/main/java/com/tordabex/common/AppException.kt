/*
 * Carries one of three app error codes as an exception. Its message is rebuilt on each read from
 * the code name plus the localized text that ErrorMessageResolver picks, so reading it needs the
 * MainApp instance.
 */
package com.tordabex.common

import com.tordabex.MainApp

class AppException(val errorCode: ErrorCode, cause: Throwable?) : Exception(cause) {
    enum class ErrorCode {
        OPERATION_IS_CANCELED,
        FAILED_TO_LOAD_USER_DATA,
        ACCOUNT_HAS_BEEN_DELETED_FROM_ANOTHER_DEVICE
    }

    override val message: String
        get() {
            return "\n" +
                    "errorCode: ${errorCode.toString()};\n" +
                    "error message: ${MainApp.getInstance().appBaseContext.getString(ErrorMessageResolver.errorStringRes(this))};"
        }
}
