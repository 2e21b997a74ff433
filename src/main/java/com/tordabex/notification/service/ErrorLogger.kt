package com.tordabex.notification.service

import i.a.b_2
import io.reactivex.functions.Consumer

/**
 * Error callback that passes the throwable to b_2.b without rethrowing.
 */
internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        b_2.b(e)
    }
}
