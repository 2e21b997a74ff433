/*
 * Reads the connection back out of an ErrorInfo, so the result of a version check continues down
 * the stream as a ConnectionConfig.
 */
package com.tordabex.connections

import com.tordabex.connection.ConnectionConfig
import com.tordabex.connection.ErrorInfo
import io.reactivex.functions.Function

internal object ConnectionExtractor : Function<ErrorInfo, ConnectionConfig> {
  override fun apply(info: ErrorInfo): ConnectionConfig {
    return info.connection
  }
}
