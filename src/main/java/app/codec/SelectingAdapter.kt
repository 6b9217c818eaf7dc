/*
 * Routes reads and writes to a TypeAdapter that the selector picks from the current scope. When
 * the selector returns null, it falls back to raw JSON handling.
 */
package app.codec

import json.JsonValue

class SelectingAdapter internal constructor(
    internal val selector: (String?) -> TypeAdapter<Any?>?
) : TypeAdapter<Any?> {

    override fun write(writer: JsonWriter, value: Any?) {
        val local = selector(writer.getScope())
        if (local != null) {
            local.write(writer, value)
        } else {
            // With no adapter selected, value must be a JsonValue or this cast throws.
            writer.writeValue(value as JsonValue)
        }
    }

    override fun read(reader: JsonReader): Any? {
        val local = selector(reader.getScope())
        return if (local != null) local.read(reader) else reader.readAny()
    }

    /**
     * Every header is accepted, because the real choice is made per scope when reading or writing.
     */
    override fun matches(header: Header): Boolean = true
}
