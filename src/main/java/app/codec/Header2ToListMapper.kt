package app.codec

internal object Header2ToListMapper : Function1<Header2, List<*>> {

    override operator fun invoke(header: Header2): List<*> {
        return listOf(header.name(), header.value())
    }
}
