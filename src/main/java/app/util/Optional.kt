/*
 * Wraps a value that may be null so it can travel where a non-null item is needed; two wrappers
 * are equal exactly when their values are equal, and an empty wrapper hashes to 0.
 */
package app.util

/**
 * Wrapper for a value that may be null.
 */
data class Optional<T>(
    public val value: T?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Optional<*>) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "Optional(value=$value)"
    }
}
