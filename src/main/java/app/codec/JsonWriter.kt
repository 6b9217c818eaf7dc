/*
 * Builds DER inside out. writeElement sends the block's writes to a fresh buffer, then emits the
 * tag, the length and that buffer into the enclosing one, so every length is known before it is
 * written. content always points at the innermost open element, and constructed records whether
 * that element received a nested child, which sets bit 0x20. Scopes are saved and cleared per
 * SEQUENCE.
 */
package app.codec

import json.JsonTree
import json.JsonValue
import okio.Buffer
import okio.BufferedSink

/** Writes DER elements into a [JsonTree]. */
class JsonWriter(tree: JsonTree) {
    /** The content of the element being written. */
    private var content: Buffer = tree.buffer
    private var constructed = false
    private var scope: String? = null

    /** Writes an element: [block] writes its content, then the header and length go before it. */
    fun writeElement(tagClass: Int, tag: Long, block: () -> Unit) {
        val outer = content
        content = Buffer()
        // SEQUENCE and SET are constructed even when empty
        constructed = tagClass == 0 && (tag == 16L || tag == 17L)
        block()
        val body = content
        val identifier = tagClass or (if (constructed) 0x20 else 0)
        content = outer
        // The enclosing element now holds a child, so it is constructed; this is how [0] EXPLICIT
        // around INTEGER 2 becomes a0 03 02 01 02.
        constructed = true
        if (tag < 0x1f) outer.writeByte(identifier or tag.toInt()) else outer.writeByte(identifier or 0x1f).writeBase128(tag)
        if (body.size < 0x80) {
            outer.writeByte(body.size.toInt())
        } else {
            // This is the byte count of the length. For 256 there are 55 leading zero bits, and
            // (71 - 55) / 8 = 2, which gives 82 01 00.
            val count = (71 - java.lang.Long.numberOfLeadingZeros(body.size)) / 8
            outer.writeByte(0x80 or count)
            for (shift in 8 * (count - 1) downTo 0 step 8) outer.writeByte((body.size shr shift).toInt())
        }
        outer.writeAll(body)
    }

    /** Runs [block], the writing of one SEQUENCE's fields, in a scope of its own. */
    fun writeWith(block: () -> Unit) {
        val outer = scope
        scope = null
        block()
        scope = outer
    }

    fun getScope(): String? = scope

    internal fun setScope(value: String) {
        scope = value
    }

    /** Marks the element being written as constructed or not. */
    fun setConstructed(value: Boolean) {
        constructed = value
    }

    fun writeString(value: String) {
        content.writeUtf8(value)
    }

    fun writeValue(value: JsonValue) {
        content.write(value)
    }

    fun write(byte: Int) {
        content.writeByte(byte)
    }

    fun write(block: (BufferedSink) -> Unit) = block(content)
}

/** Writes a number in base 128, the high bit set on every byte but the last. */
internal fun BufferedSink.writeBase128(value: Long): BufferedSink {
    // Emits 7-bit groups from the highest down, each flagged with 0x80; for 31 the range 0 downTo
    // 7 is empty, so only 1f is written.
    for (shift in (63 - java.lang.Long.numberOfLeadingZeros(value)) / 7 * 7 downTo 7 step 7) {
        writeByte((value shr shift).toInt() and 0x7f or 0x80)
    }
    return writeByte(value.toInt() and 0x7f)
}
