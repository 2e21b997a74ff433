/*
 * Appends each materialized check result to the collect list of buildRemovalFlow; OnComplete items
 * are kept too and ignored later by NotificationEmitter.
 */
package com.tordabex.connections

import com.tordabex.connection.ConnectionConfig
import io.reactivex.Notification
import io.reactivex.functions.BiConsumer

internal object ListAccumulator : BiConsumer<MutableList<Notification<ConnectionConfig>>, Notification<ConnectionConfig>> {
  override fun accept(obj: MutableList<Notification<ConnectionConfig>>, t: Notification<ConnectionConfig>) {
    obj.add(t)
  }
}
