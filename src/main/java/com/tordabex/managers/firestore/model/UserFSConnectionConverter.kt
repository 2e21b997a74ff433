/*
 * Converts a ConnectionConfig into a UserFSConnection. The host gets an http or https prefix,
 * integer flags equal to 1 become true, and pipe-separated push statuses become the subscribed
 * ids. The connection's stored statuses, read through StoreStatusDao, supply the unsubscribed
 * ones.
 */
package com.tordabex.managers.firestore.model

import com.tordabex.MainApp
import com.tordabex.connection.ConnectionConfig
import com.tordabex.database.StoreStatusDao

fun ConnectionConfig.convertToUserFCConnection(): UserFSConnection {
    // Only the exact value "no SSL" selects http; any other value, including an empty one, gives
    // https.
    val portSign = when (sslProtocol) {
        "no SSL" -> "http://"
        else -> "https://"
    }

    // Both "" and "-1" mean there are no subscriptions; "a|b" splits into [a, b].
    val subscribedOrdersIds: List<String> =
        if (pushStatuses != "" && pushStatuses != "-1") pushStatuses.split("|") else arrayListOf()

    val notNotifiedOrderStatusChangesIds = getNotNotifiedOrderStatusChangesIds(subscribedOrdersIds, connectionId)

    return UserFSConnection(
        portSign + host,
        userKey,
        secret,
        storeTitle,
        retrieveTitle == 1,
        pushNewOrder == 1,
        pushStatuses != "",
        pushNewCustomer == 1,
        playNotificationSignal == 1,
        showProductThumb == 1,
        subscribedOrdersIds,
        notNotifiedOrderStatusChangesIds
    )
}

// Non-blank stored status codes of the connection that are not among the subscribed ones
private fun getNotNotifiedOrderStatusChangesIds(subscribedOrdersIds: List<String>, connectionId: Int): List<String>? {
    val context = MainApp.getInstance().applicationContext
    val statuses = StoreStatusDao(context).getByConnection(connectionId)

    // Returns null, not an empty list, when the connection has no stored statuses.
    if (statuses.isEmpty()) return null

    return statuses.asSequence()
        .map { it.getAsString("code") }
        .filter { it.isNotBlank() }
        .toList()
        .subtract(subscribedOrdersIds)
        .toList()
}
