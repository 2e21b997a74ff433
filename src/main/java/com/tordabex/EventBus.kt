/*
 * Publishes database and user events to whoever is subscribed, using one hot stream per event
 * kind. Each publish call logs the event name and then pushes it into the matching processor, and
 * subscribers read from the matching `Flowable` view.
 */
package com.tordabex

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import timber.log.Timber

/**
 * Publishes database and user events to their subscribers.
 */
class EventBus {

    enum class DatabaseEvent {
        CONNECTION,
        CONNECTION_STATE,
        SHOP_GROUP,
        SHOP,
        CURRENCY,
        ORDER_STATUS,
        CONNECTION_STATISTICS,
        ORDER_STATUS_STATISTICS,
        ORDERS,
        CUSTOMERS,
        PRODUCTS
    }

    enum class UserEvent {
        DELETE_USER,
        CHANGE_PASSWORD,
        CHANGE_USER_EMAIL,
        CANNOT_LOAD_USER_DATA
    }

    /**
     * A `PublishProcessor` keeps no history, so a subscriber gets only the events published after
     * it subscribes.
     */
    private val databaseEventsProcessor = PublishProcessor.create<DatabaseEvent>()
    private val userEventsProcessor = PublishProcessor.create<UserEvent>()

    /**
     * The cast returns the same processor object, typed as `Flowable` so callers outside the class
     * are not handed `onNext`.
     */
    val databaseEvents get() = databaseEventsProcessor as Flowable<DatabaseEvent>
    val userEvents get() = userEventsProcessor as Flowable<UserEvent>

    fun publishDatabaseEvent(event: DatabaseEvent) {
        Timber.i("DatabaseEvent has just been published: ${event.name}")
        databaseEventsProcessor.onNext(event)
    }

    fun publishUserEvent(event: UserEvent) {
        Timber.i("UserEvent has just been published: ${event.name}")
        userEventsProcessor.onNext(event)
    }

}
