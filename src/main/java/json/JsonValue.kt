package json

/** DER bytes: an element, or the content of one. */
typealias JsonValue = okio.ByteString
