/*
 * Encodes a list by writing each element in order through one adapter, and decodes by reading
 * elements until the reader reports none left. An empty list writes nothing and reads back as
 * empty. The companion builds a string table with decode, which XORs each char with 22 xor a
 * position-cycled mask.
 */
package app.codec

class ListCodec<T> internal constructor(private val typeAdapter: TypeAdapter<T>) : Adapter<List<T>> {
    override fun write(writer: JsonWriter, value: List<T>) {
        value.forEach { typeAdapter.write(writer, it) }
    }

    /**
     * The element count comes from hasNext, not from a stored length.
     */
    override fun read(reader: JsonReader): List<T> = ArrayList<T>()
        .also { while (reader.hasNext()) it += typeAdapter.read(reader) }

    companion object {
        // Encoded string table: each chunk is followed by a char holding the next chunk's length.
        private val decodedStrings: Array<String> = run {
            val result = arrayOfNulls<String>(3)
            var count = 0
            val data = ""
            var chunkLength = 6
            var index = -1
            while (true) {
                // The loop exits at once on empty data, before any chunk is cut.
                if (data.isEmpty()) break
                index++
                result[count++] = decode(22, data.substring(index, index + chunkLength))
                index += chunkLength
                // The loop stops at the end of the data instead of reading a length char past it.
                if (index >= data.length) break
                chunkLength = data[index].code
            }
            @Suppress("UNCHECKED_CAST")
            result as Array<String>
        }

        /**
         * The mask repeats every seven positions, and a one-char text gets an extra xor 0x27
         * first.
         */
        private fun decode(key: Int, text: String): String {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x27).toChar()
            }
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 70
                    1 -> 92
                    2 -> 13
                    3 -> 2
                    4 -> 98
                    5 -> 115
                    else -> 39
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
