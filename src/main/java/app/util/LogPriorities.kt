/*
 * A single when over the six Log priority constants; matching is by value, so any Int can be
 * passed.
 */
package app.util

import android.util.Log

/**
 * Name of an android.util.Log priority, e.g. Log.INFO -> "INFO"; other numbers are shown as they are.
 */
fun Int.nameOf(): String = when (this) {
    Log.VERBOSE -> "VERBOSE"
    Log.DEBUG -> "DEBUG"
    Log.INFO -> "INFO"
    Log.WARN -> "WARN"
    Log.ERROR -> "ERROR"
    Log.ASSERT -> "ASSERT"
    else -> toString()
}
