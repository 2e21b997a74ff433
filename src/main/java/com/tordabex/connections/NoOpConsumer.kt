/*
 * Discards the push settings result, so only errors, passed to ErrorLogger, have any effect.
 */
package com.tordabex.connections

import io.reactivex.functions.Consumer

internal object NoOpConsumer : Consumer<Any> {
  override fun accept(obj: Any) {
  }
}
