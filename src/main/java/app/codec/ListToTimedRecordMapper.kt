/*
 * Rebuilds a TimedRecord from a positional list whose slots must be Long, NamedValue and
 * JsonValue.
 */
package app.codec

import json.JsonValue

internal object ListToTimedRecordMapper : Function1<List<*>, TimedRecord> {

    override operator fun invoke(list: List<*>): TimedRecord {
        return TimedRecord(
            list[0] as Long,
            list[1] as NamedValue,
            list[2] as JsonValue
        )
    }
}
