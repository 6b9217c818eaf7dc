package app.codec

import okio.BufferedSink

/** Пишет обе части [source] в [output]. */
internal class OutputWriter(
    private val output: JsonWriter,
    private val source: PartSource,
) : (BufferedSink) -> Unit {
    override fun invoke(sink: BufferedSink) {
        write(sink)
    }

    /** Записывает обе части источника в поток; сам аргумент не используется. */
    fun write(sink: BufferedSink) {
        output.write(source.unusedBits())
        output.writeValue(source.bytes())
    }
}
