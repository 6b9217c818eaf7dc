/*
 * Carries a Long as a JSON string instead of a JSON number: read takes the string from the reader
 * and parses it with LongCodec.instance, and write formats the value with the same codec before
 * writing it as a string. A value round-trips only as far as that codec's parse and format undo
 * each other.
 */
package app.codec

class LongAdapter internal constructor() : Adapter<Long> {

    override fun read(reader: JsonReader): Long = LongCodec.instance.parse(reader.readString())

    override fun write(writer: JsonWriter, value: Long) = writer.writeString(LongCodec.instance.format(value))

    companion object {
        // Decodes the length-prefixed chunks of this class's string table.
        private val strings = Array(2) {
            ""
        }.also { array ->
            var offset = 0
            // Reads a single block: index starts at -1 so the first segment begins at position 0
            // with length 6, and after each segment the next char gives the following length until
            // limit is reached.
            run {
                "".let { chunks ->
                    val limit = chunks.length
                    val decryptKey = 51
                    var index = -1
                    var chunkSize = '\u0006'
                    while (true) {
                        if (limit == 0) break
                        index++
                        val segment = chunks.substring(index, index + chunkSize.code)
                        val decrypted = decrypt(decryptKey, toMaskedChars(segment))
                        array[offset++] = decrypted

                        index += chunkSize.code
                        if (index >= limit) {
                            break
                        } else {
                            chunkSize = chunks[index]
                        }
                    }
                }
            }
        }

        private fun toMaskedChars(segment: String): CharArray {
            val chars = segment.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x55).toChar()
            }
            return chars
        }

        // Each char is xored with key and a constant cycling every 7 positions, and the interned
        // result lets equal strings share one instance.
        private fun decrypt(key: Int, encChars: CharArray): String {
            for (i in encChars.indices) {
                val num = encChars[i].code xor key xor when (i % 7) {
                    0 -> 43
                    1 -> 27
                    2 -> 76
                    3 -> 68
                    4 -> 6
                    5 -> 112
                    else -> 85
                }
                encChars[i] = num.toChar()
            }

            return String(encChars).intern()
        }
    }
}
