package app.codec

import json.JsonValue

/** PrivateKeyInfo: version, private key algorithm and the private key's bytes. */
data class TimedRecord(private val time: Long, private val namedValue: NamedValue, private val jsonValue: JsonValue) {
    fun time(): Long = time
    fun namedValue(): NamedValue = namedValue
    fun jsonValue(): JsonValue = jsonValue
}
