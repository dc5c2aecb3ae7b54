/*
 * Flattens a ResultTracking into one list of rows for a RecyclerView: each day becomes a header
 * row followed by one row per set. Setting result rebuilds the rows and refreshes everything. Each
 * set row is itself a horizontal RecyclerView. Its own adapter gets the set, its day's section and
 * the item's columns, and reports taps back here as the delegate. setResultTrackingItem, which the
 * data binding calls, does nothing unless this adapter is already the list's adapter.
 */
package taldarel.application.tracking.resultsTracking.detail.results

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taldarel.ptd.R
import taldarel.application.tracking.resultsTracking.detail.results.row.ResultTrackingRowAdapter
import taldarel.model.ResultSet
import taldarel.model.ResultTracking

/**
 * The days of an item, newest first: a date header, then one horizontal row per set. Taps in a row
 * come back through resultDidSelect and go on to didSelect with the item.
 */
class ResultTrackingResultsAdapter(val context: Context, val didSelect: (ResultTracking, ResultSet, Int, Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ResultClickDelegate {

    private sealed class Row {
        class Header(val date: String) : Row()
        // section is the day's index in the newest-first list.
        class SetRow(val set: ResultSet, val section: Int) : Row()
    }

    /**
     * A flat list, so adapter positions index into it directly.
     */
    private var rows: List<Row> = listOf()

    var result: ResultTracking? = null
        set(value) {
            field = value
            // Example: days d1 with two sets and d2 with one are reversed to d2, d1. That gives
            // Header d2, SetRow(section 0), Header d1, then two SetRows(section 1): five rows. A
            // null result gives no rows.
            rows = value?.recordsByDaySorted?.reversed().orEmpty().flatMapIndexed { section, day ->
                listOf(Row.Header(day.date)) + day.sets.map { Row.SetRow(it, section) }
            }
            // Rebinds the whole list, since the rows may differ anywhere.
            notifyDataSetChanged()
        }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = if (rows[position] is Row.Header) VIEW_TYPE_HEADER else VIEW_TYPE_SET

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_HEADER) {
            // Each of these layouts is a single view: the date label and the set's row list.
            HeaderViewHolder(inflater.inflate(R.layout.list_header_result_tracking_day, parent, false) as TextView)
        } else {
            SetViewHolder(inflater.inflate(R.layout.list_row_result_tracking_set, parent, false) as RecyclerView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is Row.Header -> (holder as HeaderViewHolder).date.text = row.date
            is Row.SetRow -> (holder as SetViewHolder).rowAdapter.apply {
                set = row.set
                section = row.section
                // Columns come from the current item and are empty when there is none.
                columns = result?.columns.orEmpty()
                notifyDataSetChanged()
            }
        }
    }

    override fun resultDidSelect(set: ResultSet, section: Int, position: Int) {
        // A tap arriving while there is no item is ignored.
        result?.let { didSelect(it, set, section, position) }
    }

    inner class HeaderViewHolder(val date: TextView) : RecyclerView.ViewHolder(date)

    inner class SetViewHolder(row: RecyclerView) : RecyclerView.ViewHolder(row) {
        /**
         * One row adapter per holder, reused across binds, with this adapter as its delegate.
         */
        val rowAdapter = ResultTrackingRowAdapter(context, this@ResultTrackingResultsAdapter)

        init {
            row.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            row.adapter = rowAdapter
        }
    }

    private companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_SET = 1
    }
}

/**
 * Called by FragmentResultTrackingResultsBinding with the view model's resultItem whenever it
 * changes, as a @BindingAdapter would be by generated data binding code.
 */
@BindingAdapter("resultTrackingItem")
fun setResultTrackingItem(list: RecyclerView, item: ResultTracking?) {
    (list.adapter as? ResultTrackingResultsAdapter)?.result = item
}
