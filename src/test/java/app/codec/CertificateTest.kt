/*
 * Checks the certificate, private key, extension and algorithm identifier adapters against fixed
 * DER bytes. Each input is decoded field by field, then encoded back to the same bytes. A modified
 * version 1 copy is checked for its encoded size and for decoding back to an equal value.
 */
package app.codec

import okio.ByteString.Companion.decodeHex
import okio.ByteString.Companion.toByteString
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.math.BigInteger
import java.net.ProtocolException
import java.time.Instant

class CertificateTest {
    /**
     * Throws a NullPointerException when the classpath resource is missing.
     */
    private fun resource(name: String) = javaClass.getResource(name)!!.readBytes().toByteString()

    private val certificate = resource("/certificate.der")
    /**
     * An algorithm with null parameters, which the last test shows is written with no parameters
     * element.
     */
    private val ecdsaWithSha256 = NamedValue("1.2.840.10045.4.3.2", null)

    @Test
    fun `a certificate is read and written back byte for byte`() {
        val entry = CodecFactory.certificate.fromJsonValue(certificate)
        val data = entry.getData()
        assertEquals(2L, data.getVersion())
        assertEquals(BigInteger.valueOf(0x1234), data.getSerialNumber())
        assertEquals(ecdsaWithSha256, data.getSignature())
        // Two relative names of one attribute each, expected for both issuer and subject.
        val name = listOf(listOf(TaggedValue("2.5.4.3", "example.com")), listOf(TaggedValue("2.5.4.10", "Example")))
        assertEquals(name, data.getIssuer())
        assertEquals(name, data.getSubject())
        assertEquals(Instant.parse("2027-12-15T15:09:55Z").toEpochMilli(), data.getValidity().second())
        // The parameters are read as a whole element: class 0, tag 6, primitive, 8 content bytes,
        // in the order the anyElement test also uses.
        val curve = Record(0, 6, false, 8, "2a8648ce3d030107".decodeHex())
        assertEquals(NamedValue("1.2.840.10045.2.1", curve), data.getPayload().getAlgorithm())
        assertEquals(65, data.getPayload().getBits().bytes().size)
        assertNull(data.getIssuerUniqueId())
        // Only the last extension is critical.
        assertEquals(
            listOf("2.5.29.14" to false, "2.5.29.35" to false, "2.5.29.17" to false, "2.5.29.19" to true),
            data.getExtensions().map { (it as FieldDescriptor).name() to it.flag() },
        )
        assertEquals("30060101ff020100".decodeHex(), (data.getExtensions()[3] as FieldDescriptor).value())
        assertEquals(ecdsaWithSha256, entry.getAlgorithm())
        // The signature bits run from byte 369 to the end, with no unused bits.
        assertEquals(PartSource(0, certificate.substring(369)), entry.getSignature())
        assertEquals(certificate, CodecFactory.certificate.toJsonValue(entry))

        // version 1, with no extensions: both are left out, and read back as their defaults
        val version1 = entry.copy(data = data.copy(version = 0, extensions = emptyList<Any>()))
        val written = CodecFactory.certificate.toJsonValue(version1)
        // less the version's 5 bytes, the extensions' 118 and a byte of tbsCertificate's length
        assertEquals(certificate.size - 5 - 118 - 1, written.size)
        assertEquals(version1, CodecFactory.certificate.fromJsonValue(written))
    }

    @Test
    fun `a truncated certificate is a ProtocolException`() {
        // The outer header claims more bytes than the 200 kept.
        assertThrows<ProtocolException> { CodecFactory.certificate.fromJsonValue(certificate.substring(0, 200)) }
    }

    @Test
    fun `a PKCS 8 private key`() {
        val key = resource("/key.der")
        val info = CodecFactory.privateKeyInfo.fromJsonValue(key)
        assertEquals(0L, info.version())
        assertEquals("1.2.840.10045.2.1", info.algorithm().getName())
        // The key is the file's last 109 bytes, kept raw.
        assertEquals(key.substring(key.size - 109), info.privateKey())
        assertEquals(key, CodecFactory.privateKeyInfo.toJsonValue(info))
    }

    @Test
    fun `an extension, critical and not`() {
        val critical = FieldDescriptor("2.5.29.19", true, "30060101ff020100".decodeHex())
        val der = "30120603551d130101ff040830060101ff020100".decodeHex()
        // The content is 18 bytes: the id element 5, the BOOLEAN 0101ff 3, and the OCTET STRING's
        // header and value 10.
        assertEquals(der, CodecFactory.extension.toJsonValue(critical))
        assertEquals(critical, CodecFactory.extension.fromJsonValue(der))
        val plain = FieldDescriptor("2.5.29.19", false, "3000".decodeHex())
        // With critical false the BOOLEAN is left out: 5 + 4 = 9 content bytes.
        assertEquals("30090603551d1304023000".decodeHex(), CodecFactory.extension.toJsonValue(plain))
    }

    @Test
    fun `an algorithm identifier with NULL parameters and with none`() {
        val sha256WithRsa = NamedValue("1.2.840.113549.1.1.11", Record(0, 5, false, 0, okio.ByteString.EMPTY))
        val der = "300d06092a864886f70d01010b0500".decodeHex()
        // NULL parameters stay as an element, 05 00, so the content is 11 + 2 = 13 bytes.
        assertEquals(der, CodecFactory.algorithmIdentifier.toJsonValue(sha256WithRsa))
        assertEquals(sha256WithRsa, CodecFactory.algorithmIdentifier.fromJsonValue(der))
        // Null parameters write nothing after the id, which gives 10 bytes of content.
        assertEquals("300a06082a8648ce3d040302".decodeHex(), CodecFactory.algorithmIdentifier.toJsonValue(ecdsaWithSha256))
        assertEquals(ecdsaWithSha256, CodecFactory.algorithmIdentifier.fromJsonValue("300a06082a8648ce3d040302".decodeHex()))
    }
}
