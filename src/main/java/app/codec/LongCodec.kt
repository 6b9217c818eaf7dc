/*
 * Converts UTCTime text to epoch milliseconds and back, using one formatter held by the single
 * shared instance.
 */
package app.codec

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatterBuilder
import java.time.temporal.ChronoField

/** UTCTime text, `YYMMDDHHMMSSZ` with YY 50 to 99 in the 1900s, and milliseconds since 1970 UTC. */
class LongCodec private constructor() {
    private val formatter = DateTimeFormatterBuilder()
        .appendValueReduced(ChronoField.YEAR, 2, 2, 1950)
        .appendPattern("MMddHHmmss'Z'")
        .toFormatter()
        .withZone(ZoneOffset.UTC)

    fun parse(text: String): Long = Instant.from(formatter.parse(text)).toEpochMilli()

    fun format(value: Long): String = formatter.format(Instant.ofEpochMilli(value))

    companion object {
        val instance = LongCodec()
    }
}
