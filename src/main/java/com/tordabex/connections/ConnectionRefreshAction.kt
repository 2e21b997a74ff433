/*
 * Publishes the CONNECTION database event and serves as the completion callback of the snapshot
 * sync.
 */
package com.tordabex.connections

import com.tordabex.EventBus
import com.tordabex.MainApp
import io.reactivex.functions.Action

internal object ConnectionRefreshAction : Action {
  override fun run() {
    MainApp.getInstance().eventBus.publishDatabaseEvent(EventBus.DatabaseEvent.CONNECTION)
  }
}
