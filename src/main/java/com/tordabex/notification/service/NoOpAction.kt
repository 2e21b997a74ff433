/*
 * An Action whose run does nothing, for ignoring completion.
 */
package com.tordabex.notification.service

import io.reactivex.functions.Action

internal object NoOpAction : Action {
    override fun run() = Unit
}
