/*
 * Rebuilds a FieldDescriptor from a positional list ordered name, flag, value.
 */
package app.codec

internal object ListToFieldDescriptorMapper : Function1<List<*>, FieldDescriptor> {

    override operator fun invoke(list: List<*>): FieldDescriptor {
        // A list with fewer than three elements, or wrong types, throws.
        return FieldDescriptor(
            list[0] as String,
            list[1] as Boolean,
            list[2]
        )
    }
}
