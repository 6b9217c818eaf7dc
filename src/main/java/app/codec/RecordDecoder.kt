/*
 * Builds a RecordData from ten positional values by casting each slot; slots 7 and 8 may be null.
 */
package app.codec

import java.math.BigInteger

/** Собирает [RecordData] из списка прочитанных полей. */
internal object RecordDecoder : (List<*>) -> RecordData {
    override fun invoke(parts: List<*>): RecordData {
        // Slots 3 and 5 arrive as pairs; only their second elements are kept.
        return RecordData(
            parts[0] as Long,
            parts[1] as BigInteger,
            parts[2] as NamedValue,

            (parts[3] as Pair<*, *>).second as List<*>,
            parts[4] as LongPair,
            (parts[5] as Pair<*, *>).second as List<*>,
            parts[6] as RecordPayload,
            parts[7] as PartSource?,
            parts[8] as PartSource?,
            parts[9] as List<*>,
        )
    }
}
