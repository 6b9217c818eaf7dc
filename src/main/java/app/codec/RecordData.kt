/*
 * Holds the decoded fields of a certificate's signed part as a data class, so copy can swap single
 * fields and equality compares all ten. Issuer, subject and extensions are untyped lists whose
 * items callers must cast, as PrintCertificate does with TaggedValue and FieldDescriptor.
 */
package app.codec

import java.math.BigInteger

/**
 * TBSCertificate. The issuer and the subject are lists of relative names, each a list of [TaggedValue];
 * the unique ids are null where absent, and the extensions a list of [FieldDescriptor].
 */
data class RecordData(
    private val version: Long,
    private val serialNumber: BigInteger,
    private val signature: NamedValue,
    private val issuer: List<*>,
    private val validity: LongPair,
    private val subject: List<*>,
    private val payload: RecordPayload,
    private val issuerUniqueId: PartSource?,
    private val subjectUniqueId: PartSource?,
    private val extensions: List<*>,
) {
    fun getVersion(): Long = version
    fun getSerialNumber(): BigInteger = serialNumber
    fun getSignature(): NamedValue = signature
    fun getIssuer(): List<*> = issuer
    fun getValidity(): LongPair = validity
    fun getSubject(): List<*> = subject
    fun getPayload(): RecordPayload = payload
    fun getIssuerUniqueId(): PartSource? = issuerUniqueId
    fun getSubjectUniqueId(): PartSource? = subjectUniqueId
    fun getExtensions(): List<*> = extensions
}
