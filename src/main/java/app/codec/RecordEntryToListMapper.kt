/*
 * Flattens a RecordEntry into a list of data, algorithm and signature, in that order.
 */
package app.codec

internal object RecordEntryToListMapper : Function1<RecordEntry, List<*>> {

    override operator fun invoke(entry: RecordEntry): List<*> {
        return listOf(entry.getData(), entry.getAlgorithm(), entry.getSignature())
    }
}
