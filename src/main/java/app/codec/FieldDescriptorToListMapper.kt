/*
 * Flattens a FieldDescriptor into a list ordered name, flag, value, as ListToFieldDescriptorMapper
 * expects.
 */
package app.codec

internal object FieldDescriptorToListMapper : Function1<FieldDescriptor, List<*>> {

    override operator fun invoke(descriptor: FieldDescriptor): List<*> {
        return listOf(descriptor.name(), descriptor.flag(), descriptor.value())
    }
}
