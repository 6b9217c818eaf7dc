/*
 * Maps a value to a CodecFactory type adapter by comparing it with two strings decoded once at
 * initialization; invoke returns subjectAltNames or basicConstraints on a match and null
 * otherwise.
 */
package app.codec

internal object ObjectToCodecMapper : Function1<Any?, TypeAdapter<*>?> {

    private fun decodeChars(value: String): CharArray {
        val chars = value.toCharArray()
        // Single-character chunks get an extra XOR before decodeString.
        if (chars.size < 2) chars[0] = (chars[0].code xor 107).toChar()
        return chars
    }

    private fun decodeString(seed: Int, src: CharArray): String {
        var i = 0
        var chars = src
        val ks = intArrayOf(59, 95, 35, 45, 99, 69, 107)
        var key = seed
        // XORs each character with the seed and a rotating entry of the seven-value table.
        while (chars.size > i) { chars[i] = (chars[i].code xor (key xor ks[i % 7])).toChar(); i++ }
        return String(chars).intern()
    }

    // Decodifica as chaves comparadas em invoke
    private val messages = arrayOfNulls<String>(2).also {
        var count = 0; var source = ""; var length = ("").length; var chunkLength = 9; var offset = -1
        do {
            if (length == 0) break
            offset++
            val chunk = source.substring(offset, offset + chunkLength)
            val decoded = decodeString(124, decodeChars(chunk))
            // Each chunk is preceded by a character whose code gives that chunk's length.
            it[count++] = decoded; offset += chunkLength; if (offset < length) { chunkLength = source[offset].code } else break
        } while (true)
    }

    override operator fun invoke(value: Any?): TypeAdapter<*>? {
        return when (value) {
            messages[0] -> CodecFactory.subjectAltNames
            messages[1] -> CodecFactory.basicConstraints
            else -> null
        }
    }
}
