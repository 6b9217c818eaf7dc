package app.codec

import json.JsonTree
import json.JsonValue

object CodecFactory {
    fun <T> decodeFrom(na: TypeAdapter<T>, value: JsonValue): T = na.read(
        JsonReader(JsonTree().withRoot(value))
    )

    fun <T> encode(na: TypeAdapter<T>, value: T): JsonValue = JsonTree().also {
        na.write(JsonWriter(it), value)
    }.root()

    fun <T> newFlaggedField(na: TypeAdapter<T>, i: Int = 128, l: Long, flag: Boolean? = null): Deferred<T> =
        Deferred(decodedStrings[4], i, l, OptionalFlagCodec(na, flag))

    fun <T> newListField(na: TypeAdapter<T>, s: String = decodedStrings[5], i: Int = 0, l: Long = 16L): Deferred<List<T>> =
        Deferred(s, i, l, ListCodec(na))

    fun <T> newDefaultListField(na: TypeAdapter<T>): Deferred<List<T>> = newListField(na, decodedStrings[6], 0, 17L)

    // Encoded string table: each chunk is followed by a char holding the next chunk's length.
    private val decodedStrings: Array<String> = run {
        val result = Array<String?>(7) { "" }
        var count = 0
        var data = ""
        var key = 43
        var chunkLength = 87
        var index = -1
        var lastPart = false
        while (true) {
            if (data.isEmpty()) break
            index++
            result[count++] = decode(key, data.substring(index, index + chunkLength))
            index += chunkLength
            if (index < data.length) {
                chunkLength = data[index].code
                continue
            }
            if (lastPart) break
            // The remaining entries come from a second encoded block with its own key.
            lastPart = true
            data = ""
            key = 29
            chunkLength = 11
            index = -1
        }
        @Suppress("UNCHECKED_CAST")
        result as Array<String>
    }

    private fun decode(key: Int, text: String): String {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 8).toChar()
        }
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 59
                1 -> 91
                2 -> 89
                3 -> 19
                4 -> 8
                5 -> 61
                else -> 8
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
