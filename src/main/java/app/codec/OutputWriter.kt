package app.codec

import sink.DataSink

/** Пишет обе части [source] в [output]. */
internal class OutputWriter(
    private val output: JsonWriter,
    private val source: PartSource,
) : (DataSink) -> Unit {
    override fun invoke(selection: DataSink) {
        write(selection)
    }

    /** Записывает обе части источника в поток; сам аргумент не используется. */
    fun write(it: DataSink) {
        output.write(source.firstPart())
        output.writeValue(source.secondPart())
    }
}
