/*
 * When called, performs the push-settings update request for one connection and returns the
 * response's JSON body, which may be null.
 */
package com.tordabex.notification

import com.tordabex.connection.ConnectionConfig
import com.tordabex.connection.ServerConnection
import org.json.JSONObject
import java.util.concurrent.Callable

class FetchPushSettingsCallable(private val connection: ConnectionConfig) : Callable<JSONObject> {
    override fun call(): JSONObject? {
        val con = ServerConnection()
        con.setStatsEnabled(false)
        con.setStoreConfig(connection)
        // Parameters are built at call time, so they carry whatever token is saved at that moment.
        con.setParams(PushNotifications.buildUpdateRequest(connection))
        return con.requestModule().jsonObject
    }
}
