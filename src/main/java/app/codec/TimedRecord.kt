/*
 * Private key info as a data class; the key bytes stay undecoded, as the PKCS 8 test checks
 * against the file's tail.
 */
package app.codec

import json.JsonValue

/** PrivateKeyInfo: version, private key algorithm and the private key's bytes. */
data class TimedRecord(private val version: Long, private val algorithm: NamedValue, private val privateKey: JsonValue) {
    fun version(): Long = version
    fun algorithm(): NamedValue = algorithm
    fun privateKey(): JsonValue = privateKey
}
