/*
 * Passes strings straight through: read returns what reader.readString yields and write hands the
 * value to writer.writeString unchanged, so no escaping or conversion happens here.
 */
package app.codec

class StringAdapter internal constructor() : Adapter<String> {

    override fun read(reader: JsonReader): String = reader.readString()

    override fun write(writer: JsonWriter, value: String) = writer.writeString(value)

    companion object {
        // Decodes the length-prefixed chunks of this class's string table.
        private val strings = Array(3) {
            ""
        }.also { array ->
            var offset = 0
            // A single block is read: the first segment starts at position 0 with length 6, and
            // each following length is the char right after the previous segment, until index
            // reaches limit.
            run {
                "".let { chunks ->
                    val limit = chunks.length
                    val decryptKey = 88
                    var index = -1
                    var groupSize = '\u0006'
                    while (true) {
                        if (limit == 0) break
                        index++
                        val segment = chunks.substring(index, index + groupSize.code)
                        val decrypted = decrypt(decryptKey, toMaskedChars(segment))
                        array[offset++] = decrypted

                        index += groupSize.code
                        if (index >= limit) {
                            break
                        } else {
                            groupSize = chunks[index]
                        }
                    }
                }
            }
        }

        private fun toMaskedChars(segment: String): CharArray {
            val chars = segment.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x7c).toChar()
            }
            return chars
        }

        // Each char is xored in place with key and a constant chosen by its position modulo 7, and
        // the decoded text is interned.
        private fun decrypt(key: Int, encChars: CharArray): String {
            for (i in encChars.indices) {
                val num = encChars[i].code xor key xor when (i % 7) {
                    0 -> 117
                    1 -> 66
                    2 -> 20
                    3 -> 92
                    4 -> 47
                    5 -> 124
                    else -> 124
                }
                encChars[i] = num.toChar()
            }

            return String(encChars).intern()
        }
    }
}
