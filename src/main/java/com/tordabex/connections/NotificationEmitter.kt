/*
 * Turns the collected removal results into Completables for NotificationsMapper to merge. On
 * subscribe, removeConnections runs at once on every successful check, even when others failed. It
 * returns Unit, which filterIsInstance drops, so one Completable is emitted. All failures are
 * wrapped in one CompositeException; with none, the CONNECTION event is published and the
 * Completable completes.
 */
package com.tordabex.connections

import com.tordabex.EventBus
import com.tordabex.MainApp
import com.tordabex.connection.ConnectionConfig
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Flowable
import io.reactivex.Notification
import io.reactivex.exceptions.CompositeException
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber

internal class NotificationEmitter(
  private val mapper: NotificationsMapper,
  private val notifications: List<Notification<ConnectionConfig>>
) : Publisher<CompletableSource> {
  override fun subscribe(emitter: Subscriber<in CompletableSource>) {
    Flowable.fromIterable(listOf(
      mapper.repository.removeConnections(
        mapper.dao,
        notifications
          .filter { it.isOnNext }
          .map { it.value!! }
      ),
      notifications.filter { it.isOnError }
        .map { it.error }
        .let { errors ->
          if (errors.isNotEmpty()) {
            Completable.error(CompositeException(errors))
          } else {
            MainApp.getInstance().eventBus.publishDatabaseEvent(EventBus.DatabaseEvent.CONNECTION)
            Completable.complete()
          }
        }
    ).filterIsInstance<CompletableSource>()).subscribe(emitter)
  }
}
