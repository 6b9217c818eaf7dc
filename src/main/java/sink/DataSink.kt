package sink

/** The sink that an element's content is written into. */
typealias DataSink = okio.BufferedSink
