package app.codec

/** Раскладывает [RecordData] в список полей. */
internal object RecordEncoder : (RecordData) -> List<*> {
    override fun invoke(it: RecordData): List<*> {
        return listOf(
            it.getVersion(),
            it.getSerialNumber(),
            it.getSignature(),
            CodecFactory.rdnSequence to it.getIssuer(),
            it.getValidity(),
            CodecFactory.rdnSequence to it.getSubject(),
            it.getPayload(),
            it.getIssuerUniqueId(),
            it.getSubjectUniqueId(),
            it.getExtensions(),
        )
    }
}
