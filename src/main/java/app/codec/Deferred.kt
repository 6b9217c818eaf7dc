/*
 * Binds a content Adapter to one tag. Read peeks the next header and enters the element only on a
 * match; otherwise it yields the default or throws. Write wraps the content in that tag's header
 * and skips values equal to the default.
 */
package app.codec

import java.net.ProtocolException

/**
 * One element of tag [tag] in [tagClass], whose content [codec] reads and writes.
 * An [optional] element that is absent reads as [defaultValue], and the default is not written.
 */
data class Deferred<T>(
    private val name: String,
    private val tagClass: Int,
    private val tag: Long,
    private val codec: Adapter<T>,
    private val optional: Boolean = false,
    private val defaultValue: T? = null,
) : TypeAdapter<T> {

    /**
     * Only class and tag are compared, so the constructed bit and the length never decide a match.
     */
    override fun matches(header: Header): Boolean = header.tagClass == tagClass && header.tag == tag

    @Suppress("UNCHECKED_CAST")
    override fun read(reader: JsonReader): T {
        val header = reader.peekHeader()
        if (header == null || !matches(header)) {
            if (optional) return defaultValue as T
            throw ProtocolException("expected $name [$tagClass $tag], found $header $reader")
        }
        return reader.readElement { codec.read(reader) }
    }

    override fun write(writer: JsonWriter, value: T) {
        // Omitting a value equal to the default is what lets read give that same default back when
        // the element is absent.
        if (optional && value == defaultValue) return
        writer.writeElement(tagClass, tag) { codec.write(writer, value) }
    }
}
