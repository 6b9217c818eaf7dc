/*
 * Flattens RecordData into a ten-item list in constructor order. Issuer and subject go as pairs
 * with CodecFactory.rdnSequence, and absent unique ids stay as null items.
 */
package app.codec

/** Раскладывает [RecordData] в список полей. */
internal object RecordEncoder : (RecordData) -> List<*> {
    override fun invoke(data: RecordData): List<*> {
        return listOf(
            data.getVersion(),
            data.getSerialNumber(),
            data.getSignature(),
            CodecFactory.rdnSequence to data.getIssuer(),
            data.getValidity(),
            CodecFactory.rdnSequence to data.getSubject(),
            data.getPayload(),
            data.getIssuerUniqueId(),
            data.getSubjectUniqueId(),
            data.getExtensions(),
        )
    }
}
