/*
 * A validity period held as two millisecond timestamps behind accessors.
 */
package app.codec

/** Validity: notBefore and notAfter, in milliseconds since 1970 UTC. */
data class LongPair(private val first: Long, private val second: Long) {
    fun first(): Long = first
    fun second(): Long = second
}
