/*
 * Maps each removed connection to its server check for buildRemovalFlow. Materializing turns a
 * success into OnNext and OnComplete items and a failure into one OnError item, so one failing
 * server does not end the stream.
 */
package com.tordabex.connections

import android.app.Activity
import com.tordabex.connection.ConnectionConfig
import io.reactivex.Flowable
import io.reactivex.Notification
import io.reactivex.functions.Function

internal class ConnectionFetchFunction(
  private val repository: ConnectionRepository,
  private val activity: Activity
) : Function<ConnectionConfig, Flowable<Notification<ConnectionConfig>>> {
  override fun apply(connection: ConnectionConfig): Flowable<Notification<ConnectionConfig>> {
    return repository.loadConnection(connection, activity)
      .toFlowable()
      .materialize()
  }
}
