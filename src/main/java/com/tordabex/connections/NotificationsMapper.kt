package com.tordabex.connections

import com.tordabex.connection.ConnectionConfig
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Notification
import io.reactivex.functions.Function

/**
 * Wraps the collected removal results into one Completable for buildRemovalFlow;
 * NotificationEmitter reads its public repository and DAO, and does its work only when the merge
 * is subscribed.
 */
internal class NotificationsMapper(
  val repository: ConnectionRepository,
  val dao: com.tordabex.database.StoreDao
) : Function<List<Notification<ConnectionConfig>>, CompletableSource> {
  override fun apply(notifications: List<Notification<ConnectionConfig>>): Completable {
    return Completable.merge(NotificationEmitter(this, notifications))
  }
}
