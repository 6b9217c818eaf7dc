/*
 * Pairs a read from JsonReader with a write to JsonWriter, content only, for one value type.
 */
package app.codec

/** Reads and writes the content of an element. */
interface Adapter<T> {
    fun read(reader: JsonReader): T

    fun write(writer: JsonWriter, value: T)
}
