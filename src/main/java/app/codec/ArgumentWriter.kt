package app.codec

/** Каскад адаптеров: каждый пишет в поток своё значение. */
internal class ArgumentWriter(
    private val owner: ListAdapter,
    private val values: List<*>,
    private val output: JsonWriter,
) : () -> Unit {
    override fun invoke() {
        writeAll()
    }

    /** Пишет все значения в поток. */
    @Suppress("UNCHECKED_CAST")
    fun writeAll() {
        var index = 0
        val size = values.size
        while (index < size) {
            val adapter = owner.adapters[index] as TypeAdapter<Any?>
            adapter.write(output, values[index])
            index++
        }
    }
}
