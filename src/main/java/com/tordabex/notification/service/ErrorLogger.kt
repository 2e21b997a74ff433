package com.tordabex.notification.service

import timber.log.Timber
import io.reactivex.functions.Consumer

/**
 * Error callback that passes the throwable to Timber.e without rethrowing.
 */
internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Timber.e(e)
    }
}
