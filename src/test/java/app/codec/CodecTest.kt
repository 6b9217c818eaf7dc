/*
 * Exercises the smaller CodecFactory adapters with hand-written DER. Each case encodes a value,
 * compares the bytes, and decodes them back. The last case checks that malformed or mismatched
 * input raises ProtocolException rather than returning a value.
 */
package app.codec

import okio.ByteString
import okio.ByteString.Companion.decodeHex
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.net.ProtocolException
import java.time.Instant

class CodecTest {
    private val integer = CodecFactory.integer
    private val utf8String = CodecFactory.utf8String

    @Test
    fun `a string and a UTCTime`() {
        // 0c is the UTF8String tag and 02 the length, followed by the two UTF-8 bytes.
        assertEquals("0c026869".decodeHex(), utf8String.toJsonValue("hi"))
        assertEquals("hi", utf8String.fromJsonValue("0c026869".decodeHex()))
        val time = Instant.parse("2026-12-15T15:09:55Z").toEpochMilli()
        // The UTCTime identifier is 17 hex, followed by 13 content characters, YYMMDDHHMMSSZ.
        val der = "170d3236313231353135303935355a".decodeHex()
        assertEquals(der, CodecFactory.utcTime.toJsonValue(time))
        assertEquals(time, CodecFactory.utcTime.fromJsonValue(der))
        // YY from 50 to 99 is in the 1900s
        val lastCentury = "170d3939313233313233353935395a".decodeHex()
        assertEquals(Instant.parse("1999-12-31T23:59:59Z").toEpochMilli(), CodecFactory.utcTime.fromJsonValue(lastCentury))
    }

    @Test
    fun `an explicit box, a SEQUENCE OF and a SET OF`() {
        val box = integer.nestedAdapter(tag = 0)
        // The box starts a0: class 128 is 0x80, plus 0x20 because the INTEGER inside makes it
        // constructed; then come 3 content bytes.
        assertEquals("a003020102".decodeHex(), box.toJsonValue(2L))
        assertEquals(2L, box.fromJsonValue("a003020102".decodeHex()))
        val sequenceOf = CodecFactory.newListField(integer)
        // Each INTEGER takes 3 bytes, and -1 is the single two's-complement byte ff.
        assertEquals("30060201010201ff".decodeHex(), sequenceOf.toJsonValue(listOf(1L, -1L)))
        assertEquals(listOf(1L, -1L), sequenceOf.fromJsonValue("30060201010201ff".decodeHex()))
        val setOf = utf8String.collect()
        // Items are written in list order, 3 and 5 bytes, so the SET's length is 8.
        assertEquals("31080c0161 0c0362 6364".replace(" ", "").decodeHex(), setOf.toJsonValue(listOf("a", "bcd")))
        assertEquals(listOf("a", "bcd"), setOf.fromJsonValue("31080c01610c03626364".decodeHex()))
    }

    @Test
    fun `a choice reads by the header and writes by the value's class`() {
        val pair = PairAdapter(arrayOf(integer, utf8String))
        // Reading returns the matching alternative paired with its value.
        assertEquals(utf8String to "hi", pair.fromJsonValue("0c026869".decodeHex()))
        val choice = ChoiceAdapter(true, null, arrayOf(Long::class to integer, String::class to utf8String))
        assertEquals("0c026869".decodeHex(), choice.toJsonValue("hi"))
        // With these arguments, empty input reads as null instead of failing.
        assertNull(choice.fromJsonValue(ByteString.EMPTY))
        // any element, with a tag number of more than one byte
        val any = "bf1f03010100".decodeHex()
        // Identifier bf is class 128 plus constructed plus the 1f escape; the next byte, 1f, is a
        // final base-128 byte, which gives tag 31.
        assertEquals(Record(128, 31, true, 3, "010100".decodeHex()), CodecFactory.anyElement.fromJsonValue(any))
        // Writing needs the escape again because 31 is not below 0x1f.
        assertEquals(any, CodecFactory.anyElement.toJsonValue(CodecFactory.anyElement.fromJsonValue(any)))
    }

    @Test
    fun `a SEQUENCE of two fields`() {
        val validity = LongPair(Instant.parse("2026-12-15T15:09:55Z").toEpochMilli(), Instant.parse("2027-12-15T15:09:55Z").toEpochMilli())
        // Two 15-byte UTCTime elements give the SEQUENCE's length 1e, 30 bytes.
        val der = "301e170d3236313231353135303935355a170d3237313231353135303935355a".decodeHex()
        assertEquals(der, CodecFactory.validity.toJsonValue(validity))
        assertEquals(validity, CodecFactory.validity.fromJsonValue(der))
    }

    @Test
    fun `subject alternative names`() {
        // 82 and 87 are context tags 2 and 7 with primitive content, and 13 + 6 bytes make the
        // SEQUENCE's 19, hex 13.
        val der = "3013820b6578616d706c652e636f6d87047f000001".decodeHex()
        // Each name pairs the CodecFactory alternative for its tag with that name's value.
        val names = listOf(CodecFactory.dnsName to "example.com", CodecFactory.ipAddress to "7f000001".decodeHex())
        assertEquals(names, CodecFactory.subjectAltNames.fromJsonValue(der))
        assertEquals(der, CodecFactory.subjectAltNames.toJsonValue(names))
    }

    @Test
    fun `basic constraints with and without a path length`() {
        val der = "30060101ff020100".decodeHex()
        // True is written 0101ff, and path length 0 is written 020100.
        assertEquals(TimestampFlag(true, 0), CodecFactory.basicConstraints.fromJsonValue(der))
        assertEquals(der, CodecFactory.basicConstraints.toJsonValue(TimestampFlag(true, 0)))
        // both fields take their default: nothing is written, and nothing read gives the default
        assertEquals("3000".decodeHex(), CodecFactory.basicConstraints.toJsonValue(TimestampFlag(false, null)))
        assertEquals(TimestampFlag(false, null), CodecFactory.basicConstraints.fromJsonValue("3000".decodeHex()))
    }

    @Test
    fun `malformed input is a ProtocolException`() {
        // no element where one must be
        assertThrows<ProtocolException> { integer.fromJsonValue(ByteString.EMPTY) }
        // an element of another tag
        assertThrows<ProtocolException> { integer.fromJsonValue("0c026869".decodeHex()) }
        // an element that no alternative matches
        assertThrows<ProtocolException> { PairAdapter(arrayOf(integer, utf8String)).fromJsonValue("010100".decodeHex()) }
        // an element left over after a SEQUENCE's fields
        assertThrows<ProtocolException> { CodecFactory.basicConstraints.fromJsonValue("30090101ff020100020101".decodeHex()) }
        // a length beyond the input's end
        assertThrows<ProtocolException> { integer.fromJsonValue("020201".decodeHex()) }
    }
}
