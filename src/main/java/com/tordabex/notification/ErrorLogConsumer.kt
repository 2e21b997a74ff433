package com.tordabex.notification

import timber.log.Timber

/**
 * Logs the error to Timber and does nothing else.
 */
object ErrorLogConsumer : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Timber.e(error)
    }
}
