/*
 * Lets a set's row report a tapped cell to the list that holds the row.
 */
package taldarel.application.tracking.resultsTracking.detail.results

import taldarel.model.ResultSet

/** Told by a row's ResultTrackingRowAdapter which cell of which set was tapped. */
interface ResultClickDelegate {
    fun resultDidSelect(set: ResultSet, section: Int, position: Int)
}
