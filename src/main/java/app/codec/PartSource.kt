/*
 * BIT STRING content; two values are equal only when both the unused-bit count and the bytes
 * match.
 */
package app.codec

import json.JsonValue

/** A BIT STRING's value: the count of unused bits in its last byte, and its bytes. */
data class PartSource(private val unusedBits: Int, private val bytes: JsonValue) {
    fun unusedBits(): Int = unusedBits
    fun bytes(): JsonValue = bytes
}
