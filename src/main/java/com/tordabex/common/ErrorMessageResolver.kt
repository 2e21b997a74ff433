/*
 * Picks a string resource for any throwable, sending app and Firebase exceptions to their own
 * resolvers.
 */
package com.tordabex.common

import android.support.annotation.StringRes
import com.Magento.MobileAssistant.R

object ErrorMessageResolver {
    @StringRes
    fun errorStringRes(throwable: Throwable?): Int {
        return with(throwable) {
            when {
                // A null throwable fails both is-checks and gets error_unknown.
                this is AppException -> AppExceptionMessageResolver.exceptionStringRes(this)
                this is com.google.firebase.FirebaseException -> FirebaseErrorMessageResolver.firebaseErrorStringRes(this)
                else -> R.string.error_unknown
            }
        }
    }
}
