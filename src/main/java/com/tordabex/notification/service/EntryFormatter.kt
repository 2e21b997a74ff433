/*
 * Formats a map entry as "key: K, value: V" for log output.
 */
package com.tordabex.notification.service

internal object EntryFormatter : (Map.Entry<String, String>) -> String {

    override operator fun invoke(it: Map.Entry<String, String>): String =
        "key: ${it.key}, value: ${it.value}"

}
