/*
 * A command-line reader: it decodes the DER file named by the first argument and prints the
 * serial, the algorithms, the names, the validity as instants, the extensions and the signature's
 * size, one labelled line each.
 */
package app.codec

import json.JsonValue
import okio.ByteString.Companion.toByteString
import java.io.File
import java.time.Instant

/** The README's example: reads a DER certificate with [CodecFactory.certificate] and prints its fields. */
fun main(args: Array<String>) {
    // Without an argument this throws an index exception, and an unreadable file throws from
    // readBytes.
    val certificate = CodecFactory.certificate.fromJsonValue(File(args[0]).readBytes().toByteString())
    val data = certificate.getData()
    println("serial number:       ${data.getSerialNumber().toString(16)}")
    println("signature algorithm: ${data.getSignature().getName()}")
    println("issuer:              ${values(data.getIssuer())}")
    println("subject:             ${values(data.getSubject())}")
    println("not before:          ${Instant.ofEpochMilli(data.getValidity().first())}")
    println("not after:           ${Instant.ofEpochMilli(data.getValidity().second())}")
    println("key algorithm:       ${data.getPayload().getAlgorithm().getName()}")
    for (extension in data.getExtensions().map { it as FieldDescriptor }) {
        // The length is null whenever the value is not raw bytes, through the safe cast.
        val length = (extension.value() as? JsonValue)?.size
        println("extension:           ${extension.name()} critical=${extension.flag()} length=$length")
    }
    println("signature:           ${certificate.getSignature().bytes().size} bytes")
}

/** The values of a name's attributes, relative name by relative name. */
private fun values(name: List<*>): String =
    name.flatMap { it as List<*> }.joinToString(", ") { "${(it as TaggedValue).getKey()}=${it.getValue()}" }
