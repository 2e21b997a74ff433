/*
 * When run, sends a delete_push_config request for this connection through a fresh
 * ServerConnection with stats disabled.
 */
package com.tordabex.notification

import com.tordabex.connection.ConnectionConfig
import com.tordabex.connection.ServerConnection

class DeleteConfigAction(private val connection: ConnectionConfig) : io.reactivex.functions.Action {
    override fun run() {
        ServerConnection().run {
            setStatsEnabled(false)
            setStoreConfig(connection)
            setParams(PushNotifications.buildDeleteRequest(connection))
            requestModule()
        }
    }
}
