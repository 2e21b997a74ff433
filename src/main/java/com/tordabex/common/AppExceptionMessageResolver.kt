/*
 * Maps each AppException error code to its string resource, and ErrorMessageResolver calls it for
 * app exceptions.
 */
package com.tordabex.common

import android.support.annotation.StringRes
import com.Magento.MobileAssistant.R

object AppExceptionMessageResolver {
    @StringRes
    fun exceptionStringRes(appException: com.tordabex.common.AppException): Int {
        return with(appException) {
            // The when has no else, so a new ErrorCode will not compile until it gets a string
            // here.
            when (errorCode) {
                AppException.ErrorCode.OPERATION_IS_CANCELED -> R.string.error_operation_is_canceled
                AppException.ErrorCode.FAILED_TO_LOAD_USER_DATA -> R.string.error_failed_to_load_user_data
                AppException.ErrorCode.ACCOUNT_HAS_BEEN_DELETED_FROM_ANOTHER_DEVICE -> R.string.error_account_has_been_deleted_from_another_device
            }
        }
    }
}
