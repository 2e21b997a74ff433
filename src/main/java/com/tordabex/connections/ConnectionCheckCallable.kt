/*
 * Runs one blocking server version request for a single connection, with stats and TLS retry on,
 * so it can be wrapped in Single.fromCallable; loadConnection reads the connection back from the
 * ErrorInfo it returns.
 */
package com.tordabex.connections

import android.app.Activity
import com.tordabex.connection.ConnectionConfig
import com.tordabex.connection.ErrorInfo
import com.tordabex.connection.ServerConnection
import java.util.concurrent.Callable

internal class ConnectionCheckCallable(
  private val activity: Activity,
  private val connection: ConnectionConfig
) : Callable<ErrorInfo> {
  override fun call(): ErrorInfo {
    val serverConnection = ServerConnection()
    serverConnection.setActivity(activity)
    serverConnection.setStoreConfig(connection)
    serverConnection.setStatsEnabled(true)
    serverConnection.setTlsRetry(true)
    return serverConnection.fetchVersionResponse()
  }
}
