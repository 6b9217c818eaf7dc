package app.codec

import java.math.BigInteger

import kotlin.oN

/** Собирает [RecordData] из списка прочитанных полей. */
internal object RecordDecoder : (List<*>) -> RecordData {
    override fun invoke(parts: List<*>): RecordData {
        return RecordData(
            parts[0] as Long,
            parts[1] as BigInteger,
            parts[2] as RecordInfo,

            (parts[3] as oN<*, *>).b() as List<*>,
            parts[4] as LongPair,
            (parts[5] as oN<*, *>).b() as List<*>,
            parts[6] as RecordPayload,
            parts[7] as RecordExtra?,
            parts[8] as RecordExtra?,
            parts[9] as List<*>,
        )
    }
}
