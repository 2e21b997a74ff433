/*
 * Does the same mapping for buildUpdateFlow: the check is materialized, so a failed server becomes
 * an OnError item and the other connections are still checked and collected.
 */
package com.tordabex.connections

import android.app.Activity
import com.tordabex.connection.ConnectionConfig
import io.reactivex.Flowable
import io.reactivex.Notification
import io.reactivex.functions.Function

internal class ConnectionLoadFunction(
  private val repository: ConnectionRepository,
  private val activity: Activity
) : Function<ConnectionConfig, Flowable<Notification<ConnectionConfig>>> {
  override fun apply(c: ConnectionConfig): Flowable<Notification<ConnectionConfig>> {
      return repository.loadConnection(c, activity).toFlowable().materialize()
  }
}
