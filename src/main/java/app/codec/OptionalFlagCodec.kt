/*
 * Passes reads and writes straight to one adapter. After a write, it sets the element's
 * constructed flag when flag is non-null, and a null flag leaves the inner write's setting alone.
 * The companion builds its own string table, XORing each char with 52 xor a position-cycled mask.
 */
package app.codec

class OptionalFlagCodec<T> internal constructor(
    private val typeAdapter: TypeAdapter<T>,
    private val flag: Boolean?,
) : Adapter<T> {
    override fun write(writer: JsonWriter, value: T) {
        typeAdapter.write(writer, value)
        // The elvis return skips the call when flag is null. The call comes after the write, so
        // its value is the last one set.
        writer.setConstructed(flag ?: return)
    }

    /**
     * Reads ignore flag entirely.
     */
    override fun read(reader: JsonReader): T = typeAdapter.read(reader)

    companion object {
        // Encoded string table: each chunk is followed by a char holding the next chunk's length.
        private val decodedStrings: Array<String> = run {
            val result = arrayOfNulls<String>(2)
            var count = 0
            val data = ""
            var chunkLength = 6
            var index = -1
            while (true) {
                // The loop exits at once on empty data, leaving both slots unfilled.
                if (data.isEmpty()) break
                index++
                result[count++] = decode(52, data.substring(index, index + chunkLength))
                index += chunkLength
                if (index >= data.length) break
                chunkLength = data[index].code
            }
            @Suppress("UNCHECKED_CAST")
            result as Array<String>
        }

        // The mask repeats every seven positions, and a one-char text gets an extra xor 0x40
        // first.
        private fun decode(key: Int, text: String): String {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x40).toChar()
            }
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 35
                    1 -> 88
                    2 -> 114
                    3 -> 82
                    4 -> 97
                    5 -> 67
                    else -> 64
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
