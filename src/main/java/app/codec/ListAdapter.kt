/*
 * Converts a value to and from JSON by handing the reader or writer a helper object built around
 * this adapter.
 */
package app.codec

class ListAdapter internal constructor(
    internal val adapters: Array<TypeAdapter<*>>,
    internal val decoder: (Any?) -> Any?,
    internal val encoder: (Any?) -> Any?
) : Adapter<Any?> {

    override fun read(reader: JsonReader): Any? = reader.readWith(RemoteCall(this, reader))

    override fun write(writer: JsonWriter, value: Any?) {
        // The encoder must produce a List, or this cast throws before anything is written.
        val list = encoder(value) as List<*>
        writer.writeWith(ArgumentWriter(this, list, writer))
    }
}
