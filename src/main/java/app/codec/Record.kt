/*
 * Holds a tag class, tag number, constructed flag, length and JSON payload, and compares and
 * hashes records by all five fields. The fields are declared var, but nothing in this file
 * reassigns them. length has no getter and is used only in equals, hashCode and toString. The text
 * form draws on a six-slot string table that two decoding passes fill in order.
 */
package app.codec

import json.JsonValue

class Record(
    private var tagClass: Int,
    private var tag: Long,
    private var constructed: Boolean,
    private var length: Long,
    private val payload: JsonValue
) {
    fun getTagClass(): Int = tagClass
    fun getTag(): Long = tag
    fun isConstructed(): Boolean = constructed
    fun getPayload(): JsonValue = payload

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Record) return false
        return tagClass == other.tagClass &&
                tag == other.tag &&
                constructed == other.constructed &&
                length == other.length &&
                payload == other.payload
    }

    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + tagClass
        // toInt keeps only the low 32 bits of tag, so tags that differ only above bit 31 hash
        // alike while still comparing unequal.
        result = 31 * result + tag.toInt()
        // The flag maps true to 0 and false to 1, and any fixed mapping keeps hashCode consistent
        // with equals.
        result = 31 * result + (if (constructed) 0 else 1)
        // Like tag, length is cut to its low 32 bits here.
        result = 31 * result + length.toInt()
        result = 31 * result + payload.hashCode()
        return result
    }

    override fun toString(): String =
        messages[5] + tagClass + messages[2] + tag + messages[3] + constructed + messages[4] + length + messages[0] + payload + ""
}

private val messages: Array<String?> = run {
    val out = arrayOfNulls<String>(6)
    val next = decodeChunks(out, 0, "", 8, 99)
    // The second pass starts at the index returned by the first, so both groups fill one array
    // back to back without overwriting each other.
    decodeChunks(out, next, "", 9, 107)
    out
}

// Splits the encoded text into chunks (each chunk after the first is prefixed by its length) and decodes them into out.
private fun decodeChunks(out: Array<String?>, start: Int, encoded: String, firstLength: Int, key: Int): Int {
    var count = start
    var chunkLength = firstLength
    // Starting at -1 lets the pos++ reach 0 for the first chunk and skip each length character
    // after it.
    var pos = -1
    while (true) {
        if (encoded.isEmpty()) return count
        pos++
        out[count++] = decodeString(key, unmaskSingle(encoded.substring(pos, pos + chunkLength)))
        pos += chunkLength
        if (pos >= encoded.length) return count
        // The character right after a chunk gives the next chunk's length as its char code.
        chunkLength = encoded[pos].code
    }
}

private fun unmaskSingle(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        // The extra XOR is applied only when a chunk is one character long.
        chars[0] = (chars[0].code xor 0x14).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask cycles through seven entries by character position.
        val mask = when (index % 7) {
            0 -> 61
            1 -> 102
            2 -> 64
            3 -> 115
            4 -> 69
            5 -> 50
            else -> 20
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
