/*
 * Starts one background push-settings request per stored connection and returns an already
 * completed Completable, so the caller never waits for them.
 */
package com.tordabex.notification

import com.tordabex.connection.ConnectionConfig

internal object ConnectionsToCompletable : io.reactivex.functions.Function<List<ConnectionConfig>, io.reactivex.CompletableSource> {
    override fun apply(connections: List<ConnectionConfig>): io.reactivex.Completable {
        for (connection in connections) {
            // Results are dropped and errors only logged, so one failing connection does not stop
            // the others.
            PushNotifications.fetchPushSettings(connection)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(IgnoreResultConsumer, LogErrorConsumer)
        }
        return io.reactivex.Completable.complete()
    }
}
