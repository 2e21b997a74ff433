/*
 * Accepts any success value and discards it, for subscriptions kept only for their side effects.
 */
package com.tordabex.notification

internal object IgnoreResultConsumer : io.reactivex.functions.Consumer<Any> {
    override fun accept(value: Any) {
        /* Do nothing */
    }
}
