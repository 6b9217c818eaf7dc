/*
 * Reads one value per adapter of the owning ListAdapter, in adapter order, and passes the
 * collected list to the owner's decoder. Leftover input after the last adapter aborts with a
 * ProtocolException built from two strings unpacked once in the companion object.
 */
package app.codec

import java.net.ProtocolException

/** Читает поля всеми адаптерами владельца и собирает из них результат. */
internal class RemoteCall(
    private val owner: ListAdapter,
    private val reader: JsonReader,
) : () -> Any? {
    override fun invoke(): Any? {
        val parts: MutableList<Any?> = mutableListOf()
        // The list size is the index of the next adapter to use.
        while (parts.size < owner.adapters.size) {
            val adapter = owner.adapters[parts.size]
            parts.add(adapter.read(reader))
        }
        // The message joins the unpacked strings with the next header and the reader.
        if (reader.hasNext()) {
            throw ProtocolException(buildString { append(strings[0]).append(reader.peekHeader()).append(strings[1]).append(reader) })
        }
        return owner.decoder.invoke(parts)
    }

    private companion object {
        /** Зашифрованные части сообщения для ProtocolException, упакованные сегментами с длиной впереди. */
        private val strings: Array<String> = run {
            val result = arrayOfNulls<String>(2)
            var count = 0
            val packed = ""
            val length = packed.length
            // Each segment after the first is preceded by a char holding its length; the first has
            // no prefix and length 11.
            var segmentLength = '\u000b'.code
            var index = -1
            while (true) {
                if (length == 0) break
                index++
                result[count++] = decryptString(i = 0x15, v = decodeChars(packed.substring(index, index + segmentLength)))
                index += segmentLength
                if (index >= length) {
                    break
                }
                segmentLength = packed[index].code
            }
            @Suppress("UNCHECKED_CAST")
            result as Array<String>
        }

        private fun decodeChars(v: String): CharArray {
            var chars: CharArray = v.toCharArray()
            if (chars.count() < 2) {
                // Only a one-char array is changed, by XOR with 0x3.
                chars[0] = (chars[0].code xor 0x3).toChar()
            }
            return chars
        }

        private fun decryptString(i: Int, v: CharArray): String {
            for (idx in v.indices) {
                // Mask is i xor a key chosen by idx % 7; at idx 8 that is 0x15 xor 0x4a = 0x5f.
                v[idx] = (v[idx].code xor (i xor (idx % 7).let { idxMod7 ->
                    when (idxMod7) {
                        0 -> 0x18
                        1 -> 0x4a
                        2 -> 0x6c
                        3 -> 0x6c
                        4 -> 0x69
                        5 -> 0x14
                        else -> 0x03
                    }
                })).toChar()
            }
            return String(v).intern()
        }
    }
}
