package com.tordabex

import c.d.f_2
import c.d.h.b_2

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

    private val databaseEventsProcessor = b_2.e<DatabaseEvent>()
    private val userEventsProcessor = b_2.e<UserEvent>()

    /**
     * Subscribers get the processor typed as a plain stream, so only this class can push events.
     */
    val databaseEvents get() = databaseEventsProcessor as f_2<DatabaseEvent>
    val userEvents get() = userEventsProcessor as f_2<UserEvent>

    fun publishDatabaseEvent(event: DatabaseEvent) {
        // Every event is logged before it is dispatched, so a log line appears even when nobody
        // subscribes.
        i.a.b_2.c("DatabaseEvent has just been published: ${event.name}")
        databaseEventsProcessor.c(event)
    }

    fun publishUserEvent(event: UserEvent) {
        i.a.b_2.c("UserEvent has just been published: ${event.name}")
        userEventsProcessor.c(event)
    }

}
