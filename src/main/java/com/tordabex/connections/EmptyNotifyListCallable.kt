/*
 * Supplies a new empty list as the collect seed for buildUpdateFlow; a new list per call keeps
 * separate subscriptions from sharing results.
 */
package com.tordabex.connections

import com.tordabex.connection.ConnectionConfig
import io.reactivex.Notification
import java.util.ArrayList
import java.util.concurrent.Callable

internal object EmptyNotifyListCallable : Callable<MutableList<Notification<ConnectionConfig>>> {
  override fun call(): MutableList<Notification<ConnectionConfig>> {
    val list = ArrayList<Notification<ConnectionConfig>>()
    return list
  }
}
