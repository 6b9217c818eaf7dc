package app.codec

import json.JsonValue

/** Reads and writes one element, header included. */
interface TypeAdapter<T> : Adapter<T> {
    fun matches(header: Header): Boolean

    fun fromJsonValue(value: JsonValue): T = CodecFactory.decodeFrom(this, value)

    fun toJsonValue(value: T): JsonValue = CodecFactory.encode(this, value)

    /** This element inside an explicit box: `[offset] EXPLICIT` when [index] is 128. */
    fun nestedAdapter(index: Int = 128, offset: Long, length: Boolean? = null): Deferred<T> =
        CodecFactory.newFlaggedField(this, index, offset, length)

    /** A SEQUENCE OF this element. */
    fun peekPath(path: String, offset: Int, length: Long): Deferred<List<T>> =
        CodecFactory.newListField(this, path, offset, length)

    /** A SET OF this element. */
    fun collect(): Deferred<List<T>> = CodecFactory.newDefaultListField(this)
}
