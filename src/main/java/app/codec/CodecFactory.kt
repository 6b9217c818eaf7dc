/*
 * Builds DER adapters for universal elements such as BOOLEAN, INTEGER, BIT STRING and OBJECT
 * IDENTIFIER, then composes them into X.509 certificate, extension, PKCS #8 and name structures
 * using sequence, newListField and copy. Each structure is a Deferred that holds a name, a tag
 * class, a tag and an inner adapter. encode runs an adapter through a JsonWriter over a fresh
 * JsonTree and returns the tree's root. decodeFrom does the reverse: it roots a new tree at the
 * given value and reads it through a JsonReader.
 */
package app.codec

import json.JsonTree
import json.JsonValue
import okio.Buffer
import okio.ByteString.Companion.toByteString
import java.math.BigInteger

object CodecFactory {
    /**
     * The value becomes the root of a new tree, so the adapter starts reading at its first
     * element.
     */
    fun <T> decodeFrom(adapter: TypeAdapter<T>, value: JsonValue): T = adapter.read(
        JsonReader(JsonTree().withRoot(value))
    )

    /**
     * The writer fills a fresh tree, and the root left after the write is the encoded result.
     */
    fun <T> encode(adapter: TypeAdapter<T>, value: T): JsonValue = JsonTree().also {
        adapter.write(JsonWriter(it), value)
    }.root()

    /**
     * Tag class 128 is the context-specific class. OptionalFlagCodec sets the constructed bit
     * after writing only when constructed is non-null.
     */
    fun <T> newFlaggedField(adapter: TypeAdapter<T>, tagClass: Int = 128, tag: Long, constructed: Boolean? = null): Deferred<T> =
        Deferred(decodedStrings[4], tagClass, tag, OptionalFlagCodec(adapter, constructed))

    /**
     * The defaults give universal tag 16, which is SEQUENCE OF. ListCodec writes and reads the
     * elements one after another.
     */
    fun <T> newListField(adapter: TypeAdapter<T>, name: String = decodedStrings[5], tagClass: Int = 0, tag: Long = 16L): Deferred<List<T>> =
        Deferred(name, tagClass, tag, ListCodec(adapter))

    /**
     * This is the same list codec under universal tag 17, which is SET OF.
     */
    fun <T> newDefaultListField(adapter: TypeAdapter<T>): Deferred<List<T>> = newListField(adapter, decodedStrings[6], 0, 17L)

    // Encoded string table: each chunk is followed by a char holding the next chunk's length.
    private val decodedStrings: Array<String> = run {
        // Every slot starts non-null, so the unchecked cast to Array<String> at the end holds even
        // for slots the loop never fills.
        val result = Array<String?>(7) { "" }
        var count = 0
        var data = ""
        var key = 43
        var chunkLength = 87
        var index = -1
        var lastPart = false
        while (true) {
            // An empty block ends the loop before any substring is cut.
            if (data.isEmpty()) break
            // This step moves past the length char before each chunk; on the first pass it moves
            // from -1 to 0.
            index++
            result[count++] = decode(key, data.substring(index, index + chunkLength))
            index += chunkLength
            if (index < data.length) {
                chunkLength = data[index].code
                continue
            }
            // lastPart is set once the first block runs out, so reaching the end of the second
            // block stops the loop.
            if (lastPart) break
            // The remaining entries come from a second encoded block with its own key.
            lastPart = true
            data = ""
            key = 29
            chunkLength = 11
            // Setting index to -1 makes the next index++ start the second block at position 0.
            index = -1
        }
        @Suppress("UNCHECKED_CAST")
        result as Array<String>
    }

    /**
     * Each char is XORed with key xor a mask chosen by position modulo 7, so position 7 reuses
     * position 0's mask. For example, key 43 with mask 59 gives 16 at position 0. A one-char text
     * also gets an extra xor 8 first.
     */
    private fun decode(key: Int, text: String): String {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 8).toChar()
        }
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 59
                1 -> 91
                2 -> 89
                3 -> 19
                4 -> 8
                5 -> 61
                else -> 8
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        // Interning makes equal decoded strings share one instance.
        return String(chars).intern()
    }

    // The adapters of DER's universal elements and of the X.509 (RFC 5280) and PKCS #8 (RFC 5208) structures.
    // They stand after decodedStrings, which newListField reads as they are built.

    /** A primitive element's content, read and written whole. */
    private fun <T> content(read: (JsonValue) -> T, write: (T) -> JsonValue) = object : Adapter<T> {
        // readAny takes the element's whole content, which the read lambda then maps.
        override fun read(reader: JsonReader): T = read(reader.readAny())

        override fun write(writer: JsonWriter, value: T) = writer.writeValue(write(value))
    }

    /**
     * Every sequence uses universal tag 16. The casts erase T, so construct and decompose pass to
     * ListAdapter in one untyped form.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> sequence(
        name: String,
        members: Array<TypeAdapter<*>>,
        construct: (List<*>) -> T,
        decompose: (T) -> List<*>,
    ): Deferred<T> =
        Deferred(name, 0, 16, ListAdapter(members, construct as (Any?) -> Any?, decompose as (Any?) -> Any?)) as Deferred<T>

    /**
     * Any non-zero first byte reads as true. Writing gives -1 (0xFF) for true and 0 for false, as
     * DER requires.
     */
    internal val boolean = Deferred("BOOLEAN", 0, 1, content({ it[0] != 0.toByte() }, { byteArrayOf(if (it) -1 else 0).toByteString() }))

    /**
     * Content is read as two's complement. For example, bytes 0x00 0x80 read as 128, and 128
     * writes back as the same two bytes. longValueExact throws ArithmeticException when the value
     * exceeds 64 bits.
     */
    internal val integer = Deferred("INTEGER", 0, 2, content(
        { BigInteger(it.toByteArray()).longValueExact() },
        { BigInteger.valueOf(it).toByteArray().toByteString() },
    ))

    /**
     * This is the same tag 2 without the Long limit, suited to values such as certificate serial
     * numbers.
     */
    internal val bigInteger = Deferred("INTEGER", 0, 2, content({ BigInteger(it.toByteArray()) }, { it.toByteArray().toByteString() }))

    internal val bitString = Deferred("BIT STRING", 0, 3, object : Adapter<PartSource> {
        // The first content byte counts the unused bits in the last byte, and the remaining bytes
        // are the bits themselves.
        override fun read(reader: JsonReader): PartSource = reader.readAny().let { PartSource(it[0].toInt(), it.substring(1)) }

        override fun write(writer: JsonWriter, value: PartSource) = writer.write(OutputWriter(writer, value))
    })

    internal val octetString = Deferred("OCTET STRING", 0, 4, content({ it }, { it }))

    /** Dotted text; the id read or written is the value of the enclosing SEQUENCE's scope. */
    internal val objectIdentifier = Deferred("OBJECT IDENTIFIER", 0, 6, object : Adapter<String> {
        // Each arc is a base-128 number. The first encodes two arcs as 40·a + b, with a capped at
        // 2, so 85 reads as 2.5 and 120 reads as 2.40.
        override fun read(reader: JsonReader): String {
            val source = Buffer().write(reader.readAny())
            val arcs = mutableListOf<Long>()
            while (!source.exhausted()) arcs += readBase128 { source.readByte().toInt() }
            val first = minOf(arcs[0] / 40, 2)
            return (listOf(first, arcs[0] - 40 * first) + arcs.drop(1)).joinToString(".").also(reader::setScope)
        }

        override fun write(writer: JsonWriter, value: String) {
            writer.setScope(value)
            // The split needs at least two arcs, so a one-arc id throws at arcs[1].
            val arcs = value.split('.').map(String::toLong)
            writer.write { out ->
                out.writeBase128(arcs[0] * 40 + arcs[1])
                arcs.drop(2).forEach { out.writeBase128(it) }
            }
        }
    })

    internal val utf8String = Deferred("UTF8String", 0, 12, StringAdapter())
    internal val printableString = Deferred("PrintableString", 0, 19, TextAdapter())
    internal val ia5String = Deferred("IA5String", 0, 22, TextAdapter())
    internal val utcTime = Deferred("UTCTime", 0, 23, LongAdapter())

    /** Any element at all, as it stands. */
    internal val anyElement = object : TypeAdapter<Record> {
        // This matches every header, so it can serve as a catch-all alternative.
        override fun matches(header: Header): Boolean = true

        // The record keeps the class, tag, constructed flag, length and raw content, so write can
        // reproduce the element.
        override fun read(reader: JsonReader): Record =
            reader.readElement { Record(it.tagClass, it.tag, it.constructed, it.length, reader.readAny()) }

        // The raw content is written first, and then the record's constructed flag is applied.
        override fun write(writer: JsonWriter, value: Record) = writer.writeElement(value.getTagClass(), value.getTag()) {
            writer.writeValue(value.getPayload())
            writer.setConstructed(value.isConstructed())
        }
    }

    /**
     * The parameters slot is a ChoiceAdapter whose only alternative is anyElement.
     */
    val algorithmIdentifier: Deferred<NamedValue> = sequence(
        "AlgorithmIdentifier",
        arrayOf(objectIdentifier, ChoiceAdapter(true, null, arrayOf(Record::class to anyElement))),
        ListToNamedValueMapper,
        NamedValueToListMapper,
    )

    /**
     * The value's alternatives list three string types, with anyElement last because it matches
     * any header. TaggedValue pairs the attribute's OID with the value.
     */
    private val attribute = sequence(
        "AttributeTypeAndValue",
        arrayOf(
            objectIdentifier,
            ChoiceAdapter(
                false,
                null,
                arrayOf(String::class to utf8String, String::class to printableString, String::class to ia5String, Record::class to anyElement),
            ),
        ),
        { TaggedValue(it[0] as String, it[1]) },
        { listOf(it.getKey(), it.getValue()) },
    )

    /** Name's one alternative: a SEQUENCE OF relative names, each a SET OF attributes. */
    internal val rdnSequence = newListField(attribute.collect())

    private val distinguishedName = PairAdapter(arrayOf(rdnSequence))

    /**
     * This holds notBefore and notAfter, both as UTCTime.
     */
    val validity: Deferred<LongPair> = sequence("Validity", arrayOf(utcTime, utcTime), PairDecoder, PairEncoder)

    private val subjectPublicKeyInfo = sequence(
        "SubjectPublicKeyInfo",
        arrayOf(algorithmIdentifier, bitString),
        { RecordPayload(it[0] as NamedValue, it[1] as PartSource) },
        { listOf(it.getAlgorithm(), it.getBits()) },
    )

    /**
     * critical is optional and reads as false when absent. extnValue's inner adapter is chosen by
     * ObjectToCodecMapper and may be null.
     */
    @Suppress("UNCHECKED_CAST")
    val extension: Deferred<FieldDescriptor> = sequence(
        "Extension",
        arrayOf(
            objectIdentifier,
            boolean.copy(optional = true, defaultValue = false),
            Deferred("extnValue", 0, 4, SelectingAdapter { ObjectToCodecMapper(it) as TypeAdapter<Any?>? }),
        ),
        ListToFieldDescriptorMapper,
        FieldDescriptorToListMapper,
    )

    /**
     * The fields follow RFC 5280 order. They are: version in [0] (defaulting to 0), the serial as
     * BigInteger, signature, issuer, validity, subject, key info, the unique IDs in [1] and [2],
     * and extensions in [3] (defaulting to an empty list).
     */
    private val tbsCertificate = sequence(
        "TBSCertificate",
        arrayOf(
            integer.nestedAdapter(tag = 0).copy(optional = true, defaultValue = 0L),
            bigInteger,
            algorithmIdentifier,
            distinguishedName,
            validity,
            distinguishedName,
            subjectPublicKeyInfo,
            bitString.copy(tagClass = 128, tag = 1, optional = true),
            bitString.copy(tagClass = 128, tag = 2, optional = true),
            newListField(extension).nestedAdapter(tag = 3).copy(optional = true, defaultValue = emptyList()),
        ),
        RecordDecoder,
        RecordEncoder,
    )

    val certificate: Deferred<RecordEntry> = sequence(
        "Certificate",
        arrayOf(tbsCertificate, algorithmIdentifier, bitString),
        ListToRecordEntryMapper,
        RecordEntryToListMapper,
    )

    /**
     * This holds the version, the key algorithm, and then the private key bytes as an OCTET
     * STRING.
     */
    val privateKeyInfo: Deferred<TimedRecord> = sequence(
        "PrivateKeyInfo",
        arrayOf(integer, algorithmIdentifier, octetString),
        ListToTimedRecordMapper,
        TimedRecordToListMapper,
    )

    /** GeneralName's alternatives for subject alternative names. */
    val dnsName = ia5String.copy(name = "dNSName", tagClass = 128, tag = 2)
    /**
     * iPAddress is context tag [7] and holds raw address bytes: 4 for IPv4 and 16 for IPv6.
     */
    val ipAddress = octetString.copy(name = "iPAddress", tagClass = 128, tag = 7)

    /** Subject alternative names: a SEQUENCE OF GeneralName, each a pair of its alternative and its value. */
    val subjectAltNames = newListField(PairAdapter(arrayOf(dnsName, ipAddress)))

    /** Basic constraints: cA and pathLenConstraint (null where absent). */
    val basicConstraints: Deferred<TimestampFlag> = sequence(
        "BasicConstraints",
        arrayOf(boolean.copy(optional = true, defaultValue = false), integer.copy(optional = true)),
        { TimestampFlag(it[0] as Boolean, it[1] as Long?) },
        { listOf(it.isFlag(), it.getPathLength()) },
    )
}
