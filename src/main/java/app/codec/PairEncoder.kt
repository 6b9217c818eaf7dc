package app.codec

/** Раскладывает [LongPair] в список из двух значений. */
internal object PairEncoder : (LongPair) -> List<*> {
    override fun invoke(pair: LongPair): List<*> {
        return listOf(pair.first(), pair.second())
    }
}
