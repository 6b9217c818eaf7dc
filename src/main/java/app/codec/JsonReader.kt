/*
 * Parses DER from the front of an okio buffer that shrinks as bytes are consumed, so the buffer's
 * remaining size serves as the cursor. peekHeader decodes the next header without consuming it.
 * readElement consumes that header, narrows reading to the content, and skips whatever the block
 * leaves. Nesting works by saving and restoring end, and each nested SEQUENCE gets a cleared
 * scope.
 */
package app.codec

import json.JsonTree
import json.JsonValue
import java.net.ProtocolException

/** Reads DER elements from a [JsonTree]. */
class JsonReader(tree: JsonTree) {
    private val source = tree.buffer
    /**
     * The starting size, kept so toString can report a byte offset.
     */
    private val size = source.size
    /** The bytes left in the source where the element being read ends. */
    private var end = 0L
    private var headerSize = 0L
    private var scope: String? = null

    /** Whether another element follows before the enclosing one ends. */
    fun hasNext(): Boolean = source.size > end

    fun peekHeader(): Header? {
        if (!hasNext()) return null
        // Positions count from the buffer's head, so peeking consumes nothing.
        var position = 0L
        val identifier = byteAt(position++)
        var tag = (identifier and 0x1f).toLong()
        if (tag == 0x1fL) tag = readBase128 { byteAt(position++) }
        var length = byteAt(position++).toLong()
        // In the long form the low seven bits give the count of length bytes, so 82 01 00 reads as
        // 256.
        if (length >= 0x80) {
            val count = (length - 0x80).toInt()
            if (count == 0 || count > 7) throw ProtocolException("no definite length of 1 to 7 bytes $this")
            length = 0
            repeat(count) { length = (length shl 8) or byteAt(position++).toLong() }
        }
        headerSize = position
        return Header(identifier and 0xc0, tag, identifier and 0x20 != 0, length)
    }

    private fun byteAt(position: Long): Int {
        if (position >= source.size - end) throw ProtocolException("truncated header $this")
        return source[position].toInt() and 0xff
    }

    /** Reads the next element: [block] reads its content, and what it leaves unread is skipped. */
    fun <T> readElement(block: (Header) -> T): T {
        val header = peekHeader() ?: throw ProtocolException("no element $this")
        if (header.length > source.size - end - headerSize) throw ProtocolException("truncated $header $this")
        source.skip(headerSize)
        val outer = end
        // For example, with 30060201010201ff, after the 2-byte header 6 bytes remain and end is 0;
        // inside, 020101 leaves 4 bytes after its header, so end becomes 4 - 1 = 3.
        end = source.size - header.length
        val value = block(header)
        source.skip(source.size - end)
        end = outer
        return value
    }

    /** Runs [block], the reading of one SEQUENCE's fields, in a scope of its own. */
    fun <T> readWith(block: () -> T): T {
        val outer = scope
        scope = null
        return block().also { scope = outer }
    }

    fun getScope(): String? = scope

    internal fun setScope(value: String) {
        scope = value
    }

    /** What is left of the element's content. */
    fun readAny(): JsonValue = source.readByteString(source.size - end)

    fun readString(): String = source.readUtf8(source.size - end)

    override fun toString(): String = "at byte ${size - source.size}"
}

/** Reads a number in base 128, the high bit set on every byte but the last (tag numbers, OBJECT IDENTIFIER arcs). */
internal inline fun readBase128(next: () -> Int): Long {
    var value = 0L
    do {
        val byte = next()
        value = (value shl 7) or (byte and 0x7f).toLong()
    } while (byte and 0x80 != 0)
    return value
}
