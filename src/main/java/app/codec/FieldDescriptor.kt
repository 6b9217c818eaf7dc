/*
 * Holds an extension's id, critical flag and value behind accessors, and compares them field by
 * field as a data class.
 */
package app.codec

/** Extension: its id, whether it is critical, and its value (raw bytes where no adapter knows the id). */
data class FieldDescriptor(private val name: String, private val flag: Boolean, private val value: Any?) {
    fun name(): String = name
    fun flag(): Boolean = flag
    fun value(): Any? = value
}
