/*
 * Turns a two-item list, a String name and then any value, into a NamedValue.
 */
package app.codec

internal object ListToNamedValueMapper : Function1<List<*>, NamedValue> {

    override operator fun invoke(list: List<*>): NamedValue {
        return NamedValue(
            list[0] as String,
            list[1]
        )
    }
}
