/*
 * Adapts a no-argument function to RxJava's Cancellable, running it on cancel.
 */
package com.tordabex.user

import io.reactivex.functions.Cancellable

internal class ListenerDisposable(private val function: () -> Unit) : Cancellable {

    override fun cancel() {
        function()
    }
}
