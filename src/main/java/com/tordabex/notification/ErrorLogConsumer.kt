package com.tordabex.notification

import i.a.b_2

/**
 * Logs the error to b_2 and does nothing else.
 */
object ErrorLogConsumer : c.d.d.f_2<Throwable> {
    override fun accept(error: Throwable) {
        b_2.b(error)
    }
}
