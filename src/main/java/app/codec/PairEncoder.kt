package app.codec

/** Раскладывает [LongPair] в список из двух значений. */
internal object PairEncoder : (LongPair) -> List<*> {
        override fun invoke(it: LongPair): List<*> {
        return listOf(it.first(), it.second())
    }
}
