package app.codec

import json.JsonValue

/** A BIT STRING's value: the count of unused bits in its last byte, and its bytes. */
data class PartSource(private val firstPart: Int, private val secondPart: JsonValue) {
    fun firstPart(): Int = firstPart
    fun secondPart(): JsonValue = secondPart
}
