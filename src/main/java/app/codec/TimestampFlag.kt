/*
 * Pairs a boolean flag with a nullable path length, compared and hashed by both fields. Its text
 * form uses a two-slot string table decoded once by the private helpers below, which split encoded
 * text into length-prefixed chunks and XOR each one.
 */
package app.codec

class TimestampFlag(
    private val flag: Boolean,
    private val pathLength: Long?
) {
    fun isFlag(): Boolean = flag
    fun getPathLength(): Long? = pathLength

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimestampFlag) return false
        return flag == other.flag && pathLength == other.pathLength
    }

    override fun hashCode(): Int {
        // The flag seeds the hash as 1 or 0, and a null pathLength adds 0, which agrees with
        // equals treating two nulls as equal.
        var result = if (flag) 1 else 0
        result = 31 * result + (pathLength?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        messages[1] + flag + messages[0] + pathLength + ""
}

private val messages: Array<String?> = run {
    val out = arrayOfNulls<String>(2)
    // This is one pass starting at slot 0, with 21 as the length of the first chunk.
    decodeChunks(out, 0, "", 21, 65)
    out
}

// Splits the encoded text into chunks (each chunk after the first is prefixed by its length) and decodes them into out.
private fun decodeChunks(out: Array<String?>, start: Int, encoded: String, firstLength: Int, key: Int): Int {
    var count = start
    var chunkLength = firstLength
    // pos starts at -1 because the first chunk has no length prefix. For example, with firstLength
    // 21 it spans chars 0 to 20, char 21 holds the next length, and the next chunk starts at 22.
    var pos = -1
    while (true) {
        if (encoded.isEmpty()) return count
        pos++
        out[count++] = decodeString(key, unmaskSingle(encoded.substring(pos, pos + chunkLength)))
        pos += chunkLength
        if (pos >= encoded.length) return count
        chunkLength = encoded[pos].code
    }
}

private fun unmaskSingle(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        // Only chunks of length one get this extra XOR ahead of the positional decoding.
        chars[0] = (chars[0].code xor 0xd).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 45
            1 -> 63
            2 -> 119
            3 -> 54
            4 -> 123
            5 -> 114
            else -> 13
        }
        // The mask is picked by index modulo 7 and combined with key, and intern returns the
        // pooled copy of the decoded String.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
