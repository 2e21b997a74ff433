package com.tordabex.notification

import com.tordabex.connection.ConnectionConfig

/**
 * Starts one push settings request per connection and returns at once.
 */
internal object ConnectionsToCompletable : c.d.d.g_2<List<ConnectionConfig>, c.d.d_2> {
    override fun apply(connections: List<ConnectionConfig>): c.d.b_2 {
        for (connection in connections) {
            // Each request runs on its own subscription; results are ignored and failures only
            // logged, so the returned value never waits for or reports them.
            PushNotifications.fetchPushSettings(connection)
                    .b(c.d.i.b_2.b())
                    .a(IgnoreResultConsumer, LogErrorConsumer)
        }
        return c.d.b_2.b()
    }
}
