/*
 * Holds a fixed key and value pair that is compared and hashed by both fields. Its text form is
 * built from a string table decoded once by the private helpers below, which split encoded text
 * into length-prefixed chunks and XOR each chunk.
 */
package app.codec

class TaggedValue(
    private val key: String,
    private val value: Any?
) {
    fun getKey(): String = key
    fun getValue(): Any? = value

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaggedValue) return false
        return key == other.key && value == other.value
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        // A null value adds 0 to the key's hash, matching equals, which treats two null values as
        // equal.
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        messages[1] + key + messages[0] + value + ""
}

private val messages: Array<String?> = run {
    val out = arrayOfNulls<String>(3)
    // A single decoding pass fills slots from index 0; any slot it leaves unwritten stays null.
    decodeChunks(out, 0, "", 8, 117)
    out
}

// Splits the encoded text into chunks (each chunk after the first is prefixed by its length) and decodes them into out.
private fun decodeChunks(out: Array<String?>, start: Int, encoded: String, firstLength: Int, key: Int): Int {
    var count = start
    var chunkLength = firstLength
    // From -1, each pos++ either reaches the first chunk at 0 or steps past the length character
    // that ends the previous chunk.
    var pos = -1
    while (true) {
        if (encoded.isEmpty()) return count
        pos++
        out[count++] = decodeString(key, unmaskSingle(encoded.substring(pos, pos + chunkLength)))
        pos += chunkLength
        // Decoding stops once a chunk ends at or past the end of the text; otherwise the char code
        // at pos sets the next chunk's length.
        if (pos >= encoded.length) return count
        chunkLength = encoded[pos].code
    }
}

private fun unmaskSingle(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        // Only a one-character chunk gets this extra XOR.
        chars[0] = (chars[0].code xor 0x4f).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 56
            1 -> 27
            2 -> 115
            3 -> 95
            4 -> 27
            5 -> 100
            else -> 79
        }
        // Each character is XORed in place with key XOR mask, with the mask chosen by index modulo
        // 7, so index 7 reuses the mask of index 0.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
