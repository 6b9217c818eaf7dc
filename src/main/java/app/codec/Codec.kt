package app.codec

/** The value of a SEQUENCE's scope: the OBJECT IDENTIFIER read or written in it, as dotted text. */
typealias Codec = String
