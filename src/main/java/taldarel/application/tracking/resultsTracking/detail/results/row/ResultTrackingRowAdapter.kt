/*
 * Binds one set's values into a row of cells. Cell 0 shows the set number and a notes marker, and
 * each later cell shows the set's record for the matching column. The caller sets set, section and
 * columns before binding, and while set is null the cells are left unbound. A tap on any cell
 * reports the set, section and cell position to the ResultClickDelegate.
 */
package taldarel.application.tracking.resultsTracking.detail.results.row

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taldarel.ptd.R
import com.taldarel.ptd.databinding.ListCellResultTrackingDataItemBinding
import taldarel.application.tracking.resultsTracking.detail.results.ResultClickDelegate
import taldarel.model.ResultRecordColumn
import taldarel.model.ResultSet

class ResultTrackingRowAdapter(val context: Context, val resultClickHandler: ResultClickDelegate?) :
    RecyclerView.Adapter<ResultTrackingRowAdapter.ViewHolder>() {

    var set: ResultSet? = null
    var section: Int? = null
    var didSelect: ((Int, Int) -> Unit)? = null

    var columns: List<ResultRecordColumn> = listOf()

    /**
     * Adds one cell for the set number. For example, 3 columns give 4 cells, and positions 1 to 3
     * map to columns 0 to 2.
     */
    override fun getItemCount() = columns.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ListCellResultTrackingDataItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        this.set?.let { set ->
            holder.binding.resultTrackingSetBg.visibility = View.INVISIBLE
            holder.binding.resultTrackingDivider.visibility = View.INVISIBLE

            if (position == 0) {
                holder.binding.resultTrackingDataLabel.text = set.set_number.toString()
                holder.binding.resultTrackingDataLabel.setTextColor(context.getColor(R.color.colorAccent))
                holder.binding.resultTrackingSetBg.visibility = View.VISIBLE

                holder.binding.resultTrackingNotes.visibility = if (set.note.isNotEmpty()) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            } else {
                // Subtracts 1 to skip the set-number cell when looking up the column.
                holder.binding.resultTrackingDataLabel.text = set.recordValue(columns[position - 1].id)
                holder.binding.resultTrackingDataLabel.setTextColor(context.getColor(R.color.colorPrimary))
                holder.binding.resultTrackingNotes.visibility = View.INVISIBLE
            }

            holder.itemView.setOnClickListener {
                Log.i("pos", position.toString())
                Log.i("set", set.set_number.toString())
                // Reads set again at tap time, so the tap reports the adapter's current set. A
                // null section is sent as -1.
                this.set?.let {
                    resultClickHandler?.resultDidSelect(it, this.section ?: -1, position)
                }
            }
        }
    }

    inner class ViewHolder(val binding: ListCellResultTrackingDataItemBinding) :
        RecyclerView.ViewHolder(binding.root)
}
