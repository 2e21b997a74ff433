/*
 * Supplies a new empty list as the collect seed for buildRemovalFlow, so each subscription gathers
 * notifications into its own list.
 */
package com.tordabex.connections

import com.tordabex.connection.ConnectionConfig
import io.reactivex.Notification
import java.util.ArrayList
import java.util.concurrent.Callable

internal object EmptyListCallable : Callable<MutableList<Notification<ConnectionConfig>>> {
  override fun call(): MutableList<Notification<ConnectionConfig>> {
    return ArrayList<Notification<ConnectionConfig>>()
  }
}
