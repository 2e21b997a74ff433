/*
 * init has an empty body, so it may be called any number of times and at any point.
 */
package com.tordabex.query.setup

/**
 * Set-up step run before queries are built. Query settings (QueryOptions, QueryParams) are plain holders that
 * need no preparation, so there is nothing to set up.
 */
object QuerySetup {
    fun init() {
    }
}
