/*
 * Wraps an okio Buffer: withRoot appends bytes, and root drains everything written so far.
 */
package json

import okio.Buffer

/** The buffer that DER bytes are read from and written into. */
class JsonTree {
    internal val buffer = Buffer()

    fun withRoot(value: JsonValue): JsonTree = apply { buffer.write(value) }

    fun root(): JsonValue = buffer.readByteString()
}
