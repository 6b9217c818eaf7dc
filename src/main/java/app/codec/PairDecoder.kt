package app.codec

/** Собирает [LongPair] из списка двух значений. */
internal object PairDecoder : (List<*>) -> LongPair {
    override fun invoke(parts: List<*>): LongPair {
        return LongPair(
            parts[0] as Long,
            parts[1] as Long,
        )
    }
}
