package app.codec

internal object Header2ToListMapper : Function1<NamedValue, List<*>> {

    override operator fun invoke(header: NamedValue): List<*> {
        return listOf(header.getName(), header.getValue())
    }
}
