/*
 * Turns the collected update results into Completables for NotificationsFlatMapper to merge. On
 * subscribe, syncConnections runs at once on every successful check, even when others failed. Its
 * Unit result is dropped by filterIsInstance. Failures become one CompositeException error; with
 * none, the CONNECTION event is published here, and ConnectionRefreshAction publishes it again
 * after the outer merge completes.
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

internal class NotificationSubscriber(
  private val mapper: NotificationsFlatMapper,
  private val notifications: List<Notification<ConnectionConfig>>
) : Publisher<CompletableSource> {
  override fun subscribe(emitter: Subscriber<in CompletableSource>) {
    Flowable.fromIterable(listOf(
      mapper.repository.syncConnections(
        mapper.activity,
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
