/*
 * Logs any throwable with Timber; used for push settings fetch errors.
 */
package com.tordabex.connections

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object ErrorLogger : Consumer<Throwable> {
  override fun accept(obj: Throwable) {
    Timber.e(obj)
  }
}
