/*
 * The top-level certificate value: the signed data plus the signature's algorithm and bits, with
 * equality over all three for round-trip checks.
 */
package app.codec

/** Certificate: the signed data, the signature's algorithm and the signature's bits. */
data class RecordEntry(private val data: RecordData, private val algorithm: NamedValue, private val signature: PartSource) {
    fun getData(): RecordData = data
    fun getAlgorithm(): NamedValue = algorithm
    fun getSignature(): PartSource = signature
}
