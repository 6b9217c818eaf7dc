/*
 * Builds a RecordEntry from a three-element list, casting each slot to its position's type.
 */
package app.codec

internal object ListToRecordEntryMapper : Function1<List<*>, RecordEntry> {

    override operator fun invoke(list: List<*>): RecordEntry {
        return RecordEntry(
            list[0] as RecordData,
            list[1] as NamedValue,
            list[2] as PartSource
        )
    }
}
