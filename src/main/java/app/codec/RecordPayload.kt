/*
 * Public key info, holding an algorithm NamedValue and the key's bits as a PartSource.
 */
package app.codec

/** SubjectPublicKeyInfo: the key's algorithm and its bits. */
data class RecordPayload(private val algorithm: NamedValue, private val bits: PartSource) {
    fun getAlgorithm(): NamedValue = algorithm
    fun getBits(): PartSource = bits
}
