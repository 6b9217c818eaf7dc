/*
 * Adds header matching to Adapter, so a caller can tell whether the next element belongs to this
 * type before reading it. The default methods hand whole-value coding, explicit boxes, SEQUENCE OF
 * and SET OF to CodecFactory.
 */
package app.codec

import json.JsonValue

/** Reads and writes one element, header included. */
interface TypeAdapter<T> : Adapter<T> {
    fun matches(header: Header): Boolean

    fun fromJsonValue(value: JsonValue): T = CodecFactory.decodeFrom(this, value)

    fun toJsonValue(value: T): JsonValue = CodecFactory.encode(this, value)

    /** This element inside an explicit box: `[tag] EXPLICIT` when [tagClass] is 128. */
    fun nestedAdapter(tagClass: Int = 128, tag: Long, constructed: Boolean? = null): Deferred<T> =
        CodecFactory.newFlaggedField(this, tagClass, tag, constructed)

    /** A SEQUENCE OF this element. */
    fun listField(name: String, tagClass: Int, tag: Long): Deferred<List<T>> =
        CodecFactory.newListField(this, name, tagClass, tag)

    /** A SET OF this element. */
    fun collect(): Deferred<List<T>> = CodecFactory.newDefaultListField(this)
}
