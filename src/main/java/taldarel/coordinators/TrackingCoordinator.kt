/*
 * Puts one tracked item's results screen in the activity and runs the dialogs that add, edit or
 * delete its sets. showResults must run first: it builds the detail view model that the fragment
 * reads and that every dialog button calls, and a button pressed before that throws on the
 * lateinit field. Both dialog flows do nothing while activity is null. Save builds a ResultSet
 * from the typed fields and passes it to addRecord or editRecord. Delete passes the date and set
 * number to deleteRecord.
 */
package taldarel.coordinators

import android.app.AlertDialog
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import taldarel.application.tracking.resultsTracking.detail.ResultTrackingDetailViewModel
import taldarel.application.tracking.resultsTracking.detail.results.ResultTrackingResultsFragment
import taldarel.model.ResultSet
import taldarel.model.ResultTracking
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Puts the results-tracking screens in the activity and runs their add and edit flows. */
object TrackingCoordinator {

    /** Read by ResultTrackingResultsFragment when it is created. */
    lateinit var resultTrackingDetailViewModel: ResultTrackingDetailViewModel

    /** The current activity (MainActivity sets itself here when created); the flows' dialogs show in it. */
    var activity: AppCompatActivity? = null

    fun showResults(activity: AppCompatActivity, trainer: Int, client: Int, item: ResultTracking) {
        // A new model is built on every call for the given trainer, client and item, replacing the
        // previous screen's model.
        resultTrackingDetailViewModel = ResultTrackingDetailViewModel(trainer, client, item)
        // This screen uses the activity's action bar, which the chat hides, so it is shown again
        // here.
        activity.supportActionBar?.show()
        // No addToBackStack is called, so Back does not undo this replacement.
        activity.supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, ResultTrackingResultsFragment())
            .commit()
    }

    /** Edits one value of a set (position i is column i - 1), or deletes the whole set. */
    fun showEditResult(result: ResultTracking, set: ResultSet, position: Int, date: String) {
        // With no activity set, no dialog appears and no record changes.
        val context = activity ?: return
        // position counts from 1, so position 1 edits columns[0]. A position of 0, or one past the
        // column count, throws IndexOutOfBoundsException.
        val column = result.columns[position - 1]
        // The field starts with the set's current value for the column, or empty text when it has
        // none.
        val input = EditText(context).apply { setText(set.recordValue(column.id)) }
        // Map plus pair replaces only that column's entry: values {a=5, b=8} edited at b to 9 give
        // {a=5, b=9}. The copy also takes the given date rather than the set's own date.
        AlertDialog.Builder(context)
            .setTitle("Edit ${column.name}")
            .setView(input)
            .setPositiveButton("Save") { _, _ ->
                // The other values and the note go back unchanged; date and set_number pick the record.
                resultTrackingDetailViewModel.editRecord(
                    set.copy(date = date, values = set.values + (column.id to input.text.toString()))
                )
            }
            .setNeutralButton("Delete") { _, _ ->
                resultTrackingDetailViewModel.deleteRecord(date, set.set_number)
            }
            .setNegativeButton("Cancel") { _, _ -> }
            .create()
            .show()
    }

    /** Adds a set for today, one field per column. */
    fun showAddResult(result: ResultTracking) {
        val context = activity ?: return
        // There is one field per column, in column order, each with the column name as its hint.
        val inputs = result.columns.map { column -> EditText(context).apply { hint = column.name } }
        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            inputs.forEach { addView(it) }
        }
        // Save reads the date at the moment it is pressed, as yyyy-MM-dd in Locale.US, the same
        // text form that records are compared by. The set number works like this: sets 1 and 3
        // already recorded today give 4, and no set today gives 1.
        AlertDialog.Builder(context)
            .setTitle("Add Result")
            .setView(form)
            .setPositiveButton("Save") { _, _ ->
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                // The next set number after today's highest, so a deleted set leaves no clash.
                val setNumber = (result.records.filter { it.date == today }.maxOfOrNull { it.set_number } ?: 0) + 1
                // zip pairs each column with its field by index. An empty field still goes in as
                // an empty string, so every column gets an entry. If a column id appears twice,
                // associate keeps the later one.
                val values = result.columns.zip(inputs).associate { (column, input) -> column.id to input.text.toString() }
                // The note keeps its default, so a new set is saved without one.
                resultTrackingDetailViewModel.addRecord(ResultSet(date = today, set_number = setNumber, values = values))
            }
            .setNegativeButton("Cancel") { _, _ -> }
            .create()
            .show()
    }
}
