/*
 * Appends each materialized check result to the collect list of buildUpdateFlow, keeping OnNext,
 * OnError and OnComplete items for later filtering.
 */
package com.tordabex.connections

import com.tordabex.connection.ConnectionConfig
import io.reactivex.Notification
import io.reactivex.functions.BiConsumer

internal object ItemCollector : BiConsumer<MutableList<Notification<ConnectionConfig>>, Notification<ConnectionConfig>> {
  override fun accept(list: MutableList<Notification<ConnectionConfig>>, t: Notification<ConnectionConfig>) {
      list.add(t)
  }
}
