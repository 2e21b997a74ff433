package com.tordabex.notification

/**
 * Discards any value, so only the error path of a subscription matters.
 */
internal object IgnoreResultConsumer : c.d.d.f_2<Any> {
    override fun accept(value: Any) {
        /* Do nothing */
    }
}
