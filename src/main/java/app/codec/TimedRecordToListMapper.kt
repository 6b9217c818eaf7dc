/*
 * Flattens a TimedRecord into a version, algorithm, private-key list.
 */
package app.codec

internal object TimedRecordToListMapper : Function1<TimedRecord, List<*>> {

    override operator fun invoke(record: TimedRecord): List<*> {
        return listOf(record.version(), record.algorithm(), record.privateKey())
    }
}
