/*
 * Models a tracked item's columns and its record sets, and groups the sets into days in date order
 * for display.
 */
package taldarel.model

data class ResultRecordColumn(val id: String = "", val name: String = "")

/** One set of a day: its values by column id. It is also the body of addRecord and editRecord. */
data class ResultSet(
    val date: String = "",
    val set_number: Int = 0,
    val note: String = "",
    val values: Map<String, String> = mapOf()
) {
    /**
     * A column the set has no value for reads as empty text, never as null.
     */
    fun recordValue(columnId: String) = values[columnId] ?: ""
}

/**
 * ResultRecord is another name for ResultSet, not a separate type.
 */
typealias ResultRecord = ResultSet

/**
 * recordsByDaySorted fills this so that sets numbered 3 and 1 on one day come out as 1, 3, and
 * days come out in text order of their dates.
 */
data class ResultDay(val date: String, val sets: List<ResultSet>)

/** A tracked item; dates are yyyy-MM-dd, so they sort as text. */
data class ResultTracking(
    val id: String = "",
    val name: String = "",
    val columns: List<ResultRecordColumn> = listOf(),
    val records: List<ResultSet> = listOf()
) {
    /** Oldest day first, each day's sets by set number. */
    val recordsByDaySorted: List<ResultDay>
        get() = records.groupBy { it.date }.toSortedMap()
            .map { (date, sets) -> ResultDay(date, sets.sortedBy { it.set_number }) }
}

data class ResultTrackingResponse(val items: List<ResultTracking> = listOf())
