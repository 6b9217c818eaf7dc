/*
 * Holds a fixed name and value pair that is compared and hashed by both fields. Its text form is
 * built from a string table that is decoded once, when this file's top-level state is first used,
 * by the private chunk-splitting and XOR helpers below.
 */
package app.codec

class NamedValue(
    private val name: String,
    private val value: Any?
) {
    fun getName(): String = name
    fun getValue(): Any? = value

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NamedValue) return false
        return name == other.name && value == other.value
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // This uses the usual multiply-by-31 combination. A null value adds 0, which keeps
        // hashCode consistent with equals treating two null values as equal.
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = messages[2] + name + messages[1] + value + ""
}

/**
 * Any slot that decodeChunks does not write stays null.
 */
private val messages: Array<String?> = run {
    val out = arrayOfNulls<String>(3)
    decodeChunks(out, 0, "", 9, 21)
    out
}

// Splits the encoded text into chunks (each chunk after the first is prefixed by its length) and decodes them into out.
private fun decodeChunks(out: Array<String?>, start: Int, encoded: String, firstLength: Int, key: Int): Int {
    var count = start
    var chunkLength = firstLength
    // pos starts at -1 so the pos++ at the top of the loop lands on 0 for the first chunk and
    // later skips the length character. For example, with firstLength 9 the first chunk is chars 0
    // to 8, char 9 gives the next length, and the next chunk begins at 10.
    var pos = -1
    while (true) {
        if (encoded.isEmpty()) return count
        pos++
        out[count++] = decodeString(key, unmaskSingle(encoded.substring(pos, pos + chunkLength)))
        pos += chunkLength
        // The return value is the next free slot in out.
        if (pos >= encoded.length) return count
        chunkLength = encoded[pos].code
    }
}

private fun unmaskSingle(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        // Only one-character chunks get this extra XOR before the general decoding; longer chunks
        // pass through unchanged.
        chars[0] = (chars[0].code xor 0x23).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask depends only on the position modulo 7, so index 8 uses the same mask as index
        // 1.
        val mask = when (index % 7) {
            0 -> 97
            1 -> 126
            2 -> 18
            3 -> 105
            4 -> 55
            5 -> 74
            else -> 35
        }
        // Each char is replaced in place by itself XOR (key XOR mask), and intern then returns the
        // pooled canonical String.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
