package app.codec

/** An element's header: tag class (0, 64, 128 or 192), tag number, constructed bit and content length. */
data class Header(val tagClass: Int, val tag: Long, val constructed: Boolean, val length: Long)
