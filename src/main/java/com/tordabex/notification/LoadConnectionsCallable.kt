/*
 * Returns all stored connections from StoreDao on every call, on whichever thread subscribes.
 */
package com.tordabex.notification

import com.tordabex.MainApp
import com.tordabex.connection.ConnectionConfig
import com.tordabex.database.StoreDao
import java.util.concurrent.Callable

internal object LoadConnectionsCallable : Callable<List<ConnectionConfig>> {
    override fun call(): List<ConnectionConfig> {
        return StoreDao(MainApp.getInstance().applicationContext).allStores
    }
}
