/*
 * The reverse of ListToNamedValueMapper: a NamedValue becomes a list of its name and its value.
 */
package app.codec

internal object NamedValueToListMapper : Function1<NamedValue, List<*>> {

    override operator fun invoke(namedValue: NamedValue): List<*> {
        return listOf(namedValue.getName(), namedValue.getValue())
    }
}
