package com.tordabex.connections

import android.app.Activity
import com.tordabex.connection.ConnectionConfig
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Notification
import io.reactivex.functions.Function

/**
 * Wraps a collected list of check results into one Completable for buildUpdateFlow. Its public
 * fields let NotificationSubscriber reach the repository, the activity and the DAO, and no work
 * runs until the merged Completable is subscribed.
 */
internal class NotificationsFlatMapper(
  val repository: ConnectionRepository,
  val activity: Activity,
  val dao: com.tordabex.database.StoreDao
) : Function<List<Notification<ConnectionConfig>>, CompletableSource> {
  override fun apply(notifications: List<Notification<ConnectionConfig>>): Completable {
    return Completable.merge(NotificationSubscriber(this, notifications))
  }
}
