/*
 * Reads and writes a tagged value in which the data travels together with the adapter that handles
 * it. Read takes the header from the reader, finds the first adapter in adapters that accepts it,
 * and returns that adapter paired with what it read. Write ignores adapters entirely and uses the
 * adapter held in the pair, so a pair produced by read can be written back unchanged. There is no
 * null shortcut here; a missing header or an unmatched one raises ProtocolException built from the
 * companion string table.
 */
package app.codec

import json.JsonValue
import java.net.ProtocolException

class PairAdapter internal constructor(private val adapters: Array<TypeAdapter<*>>) :
    TypeAdapter<Pair<TypeAdapter<*>, Any?>> {

    /**
     * Accepts every header, so when nested as a choice entry this adapter is always selected and
     * the real matching happens in read.
     */
    override fun matches(header: Header): Boolean {
        return true
    }

    override fun read(reader: JsonReader): Pair<TypeAdapter<*>, Any?> {
        // A null header stops reading at once, with the reader's text form appended to the
        // message.
        val header =
            reader.peekHeader()
                ?: throw ProtocolException(PairAdapter.strings[7] + reader)
        var matchedAdapter: TypeAdapter<*>? = null
        val array = adapters
        var i = 0
        val length = array.size

        // Scans adapters in order and stops at the first match, leaving matchedAdapter null when
        // none accepts the header.
        while (true) {
            if (i < length) {
                val adapter = array[i]
                if (adapter.matches(header)) {
                    matchedAdapter = adapter
                    break
                }
                i++
                continue
            }
            break
        }

        if (matchedAdapter != null) {
            // Returning the adapter with the value records which branch was taken, which is what
            // write needs later.
            return matchedAdapter to matchedAdapter.read(reader)
        }

        val builder = StringBuilder()
        throw ProtocolException(
            builder.append(PairAdapter.strings[10]).append(header).append(PairAdapter.strings[8]).append(reader)
                .toString()
        )
    }

    override fun write(writer: JsonWriter, value: Pair<TypeAdapter<*>, Any?>) {
        // Unchecked cast: the caller must pair an adapter with a value of the type that adapter
        // writes, or the failure surfaces inside adapter.write.
        val adapter = value.first as TypeAdapter<Any?>
        val pairValue = value.second
        adapter.write(writer, pairValue)
    }

    /**
     * Lists the branch adapters in order, joined by a separator from the string table.
     */
    override fun toString(): String {
        return adapters.joinToString(strings[4])
    }

    override fun fromJsonValue(value: JsonValue): Pair<TypeAdapter<*>, Any?> =
        CodecFactory.decodeFrom(this, value)

    override fun toJsonValue(value: Pair<TypeAdapter<*>, Any?>): JsonValue =
        CodecFactory.encode(this, value)

    override fun nestedAdapter(
        tagClass: Int,
        tag: Long,
        constructed: Boolean?
    ): Deferred<Pair<TypeAdapter<*>, Any?>> = CodecFactory.newFlaggedField(this, tagClass, tag, constructed)

    override fun listField(
        name: String,
        tagClass: Int,
        tag: Long
    ): Deferred<List<Pair<TypeAdapter<*>, Any?>>> = CodecFactory.newListField(this, name, tagClass, tag)

    override fun collect(): Deferred<List<Pair<TypeAdapter<*>, Any?>>> = CodecFactory.newDefaultListField(this)

    companion object {
        // Decodes the length-prefixed chunks of two encoded blocks into the string table.
        private val strings = Array(12) {
            ""
        }.also { array ->
            var offset = 0
            // Two blocks are read in turn: the first with key 51 and first segment length 10, the
            // second with key 3 and first length 35, the code of '#'. Within a block each later
            // segment's length is the char right after the previous segment.
            run {
                var chunks = ""
                var limit = chunks.length
                var decryptKey = 51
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
                        decryptKey = 3
                        groupSize = '#'
                        index = -1
                        lastPart = true
                    }
                }
            }
        }

        private fun toMaskedChars(segment: String): CharArray {
            val chars = segment.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x64).toChar()
            }
            return chars
        }

        // Each char is xored with key and a constant chosen by position modulo 7, and the result
        // is interned.
        private fun decrypt(key: Int, encChars: CharArray): String {
            for (i in encChars.indices) {
                val num = encChars[i].code xor key xor when (i % 7) {
                    0 -> 92
                    1 -> 92
                    2 -> 28
                    3 -> 6
                    4 -> 127
                    5 -> 93
                    else -> 100
                }
                encChars[i] = num.toChar()
            }

            return String(encChars).intern()
        }
    }
}
