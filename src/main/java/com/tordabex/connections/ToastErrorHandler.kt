package com.tordabex.connections

import android.app.Activity
import com.tordabex.ParentActivity
import com.tordabex.common.ErrorMessageResolver
import timber.log.Timber

/**
 * Reports the error to the Timber logger, then shows its resolved message as a toast; activity must
 * be a ParentActivity.
 */
class ToastErrorHandler(val activity: Activity?) : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Timber.e(error)
        (activity as ParentActivity).showToast(
                activity.getString(
                        ErrorMessageResolver.errorStringRes(error)
                ))
    }
}
