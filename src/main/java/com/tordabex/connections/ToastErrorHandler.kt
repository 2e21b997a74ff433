package com.tordabex.connections

import android.app.Activity
import com.tordabex.ParentActivity
import com.tordabex.common.ErrorMessageResolver
import i.a.b_2

/**
 * Reports the error to the b_2 logger, then shows its resolved message as a toast; activity must
 * be a ParentActivity.
 */
class ToastErrorHandler<in T>(val activity: Activity?) : c.d.d.f_2<Throwable> {
    override fun accept(error: Throwable) {
        b_2.b(error)
        (activity as ParentActivity).showToast(
                activity.getString(
                        ErrorMessageResolver.errorStringRes(error)
                ))
    }
}
