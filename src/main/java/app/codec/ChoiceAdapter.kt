/*
 * Encodes and decodes a value that may be one of several types by handing it to the first fitting
 * entry of matchers, each pairing a class with its adapter. Writing chooses by the value's runtime
 * class, while reading asks each adapter whether it accepts the reader's header, so the order of
 * matchers decides the winner both ways. When nullable is set, nullValue is written as nothing and
 * an exhausted reader reads back as nullValue. Read failures raise ProtocolException with text
 * from the companion string table.
 */
package app.codec

import json.JsonValue
import java.net.ProtocolException
import kotlin.reflect.KClass

class ChoiceAdapter internal constructor(
    private val nullable: Boolean,
    private val nullValue: Any?,
    private val matchers: Array<Pair<KClass<out Any>, TypeAdapter<out Any>>>
) : TypeAdapter<Any?> {

    /**
     * Accepts every header, so when this adapter is an entry of another choice it is always picked
     * and the real test happens in its own read.
     */
    override fun matches(header: Header): Boolean {
        return true
    }

    override fun write(writer: JsonWriter, value: Any?) {
        // Equality, not identity, decides the skip; for example with nullValue 0L, writing 0L
        // emits nothing, and read restores it when no element follows.
        if (nullable && value == nullValue) {
            return
        }

        for (matcher in matchers) {
            val predicate = matcher.first
            val adapter = matcher.second
            // isInstance is false for null, so an entry keyed by Unit::class is how a null value
            // finds its adapter.
            if (predicate.isInstance(value) || (value == null && predicate == Unit::class)) {
                (adapter as TypeAdapter<Any?>).write(writer, value)
                // Only the first matching entry writes; when none matches, the call returns
                // without writing anything.
                break
            }
        }
    }

    override fun read(reader: JsonReader): Any? {
        if (nullable && !reader.hasNext()) {
            return nullValue
        }

        val header = reader.peekHeader()
        if (header == null) {
            val builder = StringBuilder()
            throw ProtocolException(builder.append(ChoiceAdapter.strings[4]).append(reader).toString())
        }

        // Adapters are asked in matchers order, and the first one whose matches accepts the header
        // reads the value.
        for (matcher in matchers) {
            val adapter = matcher.second
            if (adapter.matches(header)) {
                return adapter.read(reader)
            }
        }

        val builder3 = StringBuilder()
        throw ProtocolException(builder3.append(ChoiceAdapter.strings[8]).append(header).append(ChoiceAdapter.strings[6]).append(reader)
            .toString())
    }

    override fun fromJsonValue(value: JsonValue): Any? = CodecFactory.decodeFrom(this, value)

    override fun toJsonValue(value: Any?): JsonValue = CodecFactory.encode(this, value)

    override fun nestedAdapter(tagClass: Int, tag: Long, constructed: Boolean?): Deferred<Any?> =
        CodecFactory.newFlaggedField(this, tagClass, tag, constructed)

    override fun listField(name: String, tagClass: Int, tag: Long): Deferred<List<Any?>> =
        CodecFactory.newListField(this, name, tagClass, tag)

    override fun collect(): Deferred<List<Any?>> = CodecFactory.newDefaultListField(this)

    companion object {
        // Decodes the length-prefixed chunks of two encoded blocks into the string table.
        private val strings = Array(9) {
            ""
        }.also { array ->
            var offset = 0
            // Each segment's length is the char just before it, except a block's first, set here:
            // with groupSize 10 the first segment is chars 0 to 9, char 10 holds the next length
            // n, and the next segment is chars 11 to 10+n. The second block then runs with key 37
            // and first length 6, and lastPart ends the loop at its end.
            run {
                var chunks = ""
                var limit = chunks.length
                var decryptKey = 28
                var index = -1
                var groupSize = '\n'
                var lastPart = false
                while (true) {
                    if (limit == 0) break
                    index++
                    val segment = chunks.substring(index, index + groupSize.code)
                    val decrypted = decrypt(decryptKey, toMaskedChars(segment))
                    array[offset++] = decrypted

                    index += groupSize.code
                    if (index < limit) {
                        groupSize = chunks[index]
                    } else if (lastPart) {
                        break
                    } else {
                        chunks = ""
                        limit = chunks.length
                        decryptKey = 37
                        groupSize = '\u0006'
                        index = -1
                        lastPart = true
                    }
                }
            }
        }

        private fun toMaskedChars(segment: String): CharArray {
            val chars = segment.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x6a).toChar()
            }
            return chars
        }

        // Works in place on encChars, xoring each char with key and a constant picked by position
        // modulo 7; for example position 9 uses the constant for 2.
        private fun decrypt(key: Int, encChars: CharArray): String {
            for (i in encChars.indices) {
                val num = encChars[i].code xor key xor when (i % 7) {
                    0 -> 78
                    1 -> 81
                    2 -> 86
                    3 -> 40
                    4 -> 88
                    5 -> 102
                    else -> 106
                }
                encChars[i] = num.toChar()
            }

            return String(encChars).intern()
        }
    }
}
