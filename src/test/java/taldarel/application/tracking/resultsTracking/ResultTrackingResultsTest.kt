/*
 * Robolectric tests of the result-tracking screen for one tracked item, bench, of trainer 1 and
 * client 7. The list is a RecyclerView whose rows are either a date header TextView or a nested
 * RecyclerView holding one set's cells. table() flattens what is on screen into strings, so each
 * test can wait for an expected picture of the list. Tests tap cells to reach the notes, edit and
 * delete dialogs, then check both the redrawn table and the records the fake server holds, read
 * under synchronized(server).
 */
package taldarel.application.tracking.resultsTracking

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.taldarel.ptd.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import taldarel.AppTest
import taldarel.MainActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class ResultTrackingResultsTest : AppTest() {

    private lateinit var activity: MainActivity
    private val list: RecyclerView? get() = activity.findViewById(R.id.result_tracking_list)
    /**
     * Headers sit above their set rows, newest day first. For example, "1*|87.5|5" is set 1 with a
     * visible notes mark, 87.5 and 5.
     */
    private val seeded = listOf("2026-12-08", "1*|87.5|5", "2|85|6", "2026-12-04", "1|80|8", "2|85|6",
        "2026-12-01", "1*|80|8", "2|82.5|6", "3*|85|5")

    private fun open() {
        activity = launch("trainer" to "1", "client" to "7", "result" to "bench")
    }

    /** The list as shown: a header's date, or a set row's cells ("*" marks a visible notes mark). */
    private fun table(): List<String> = list?.let { l -> (0 until l.childCount).map(l::getChildAt).sortedBy(l::getChildAdapterPosition) }
        .orEmpty().map { row ->
            if (row is TextView) row.text.toString()
            else (0 until (row as RecyclerView).adapter!!.itemCount).joinToString("|") { i ->
                val cell = row.findViewHolderForAdapterPosition(i)?.itemView ?: return@joinToString "?"
                // Each cell is checked as it is read: only cell 0, the set number, may use the
                // accent colour.
                val label = cell.findViewById<TextView>(R.id.result_tracking_data_label)
                val accent = label.currentTextColor == activity.getColor(R.color.colorAccent)
                assertEquals("accent colour on cell $i", i == 0, accent)
                // An INVISIBLE notes view counts as no mark, while GONE gives "?", which no
                // expected list contains.
                label.text.toString() + when (cell.findViewById<View>(R.id.result_tracking_notes).visibility) {
                    View.VISIBLE -> "*"; View.INVISIBLE -> ""; else -> "?"
                }
            }
        }

    private fun waitForTable(expected: List<String>) {
        waitUntil("the list $expected") { table() == expected }
    }

    /** Taps cell i of the set row at list position pos and returns the dialog that shows. */
    private fun tap(pos: Int, i: Int): AlertDialog? {
        (list!!.findViewHolderForAdapterPosition(pos)!!.itemView as RecyclerView)
            .findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        // Idling runs the click's work, so the dialog exists before the latest alert is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return getLatestAlertDialog()
    }

    /**
     * Returns null when no record has that date and set_number.
     */
    private fun record(date: String, set: Int): JsonObject? = synchronized(server) {
        server.items.getValue("bench").getAsJsonArray("records").map { it.asJsonObject }
            .find { it["date"].asString == date && it["set_number"].asInt == set }
    }

    private fun AlertDialog.press(button: Int) = getButton(button).performClick()

    // Title, days newest first, cells and notes marks; a failed load offers Retry, which reloads;
    // an unknown item opens the first
    @Test
    fun showsTheItemsSetsByDayAndRetriesAFailedLoad() {
        // Moving bench to another key makes its load fail; it is moved back before Retry.
        synchronized(server) { server.items["moved"] = server.items.remove("bench")!! }
        open()
        waitUntil("the error dialog") { getLatestAlertDialog()?.isShowing == true }
        val error = getLatestAlertDialog()
        assertEquals("Loading Failed", shadowOf(error).title)
        assertEquals("Retry", error.getButton(AlertDialog.BUTTON_POSITIVE).text)
        // The title is shown even though the load failed, and the list stays empty.
        assertEquals("Bench Press", activity.supportActionBar!!.title)
        assertEquals(listOf<String>(), table())
        synchronized(server) { server.items["bench"] = server.items.remove("moved")!! }
        error.press(AlertDialog.BUTTON_POSITIVE)
        waitForTable(seeded)
        // An unknown result opens the server's first item, whose name becomes the title.
        activity = launch("trainer" to "1", "client" to "7", "result" to "unknown")
        waitUntil("the first item") { activity.supportActionBar?.title == server.items.values.first()["name"].asString }
    }

    // A set number with a note shows it in "Notes"; one without a note shows nothing
    @Test
    fun tappingASetNumberShowsItsNote() {
        open()
        waitForTable(seeded)
        // Position 1 is the first set row (under the 2026-12-08 header), and cell 0 is its set
        // number.
        val notes = tap(1, 0)!!
        assertEquals("Notes" to "new best", shadowOf(notes).title to shadowOf(notes).message)
        notes.dismiss()
        // Set 2 has no note, so the tap shows nothing new and the latest alert is still the
        // dismissed notes dialog.
        assertSame(notes, tap(2, 0))
    }

    // A value opens its column's edit; Save sends editRecord for that day, Delete deleteRecord; the list reloads
    @Test
    fun tappingAValueEditsOrDeletesThatRecord() {
        open()
        waitForTable(seeded)
        // Cell 2 of set 1 is its Reps value, prefilled with 5.
        val edit = tap(1, 2)!!
        assertEquals("Edit Reps", shadowOf(edit).title)
        val input = shadowOf(edit).view as EditText
        assertEquals("5", input.text.toString())
        input.setText("7")
        edit.press(AlertDialog.BUTTON_POSITIVE)
        // Only seeded row 1 changes, from 5 to 7.
        waitForTable(seeded.toMutableList().apply { set(1, "1*|87.5|7") })
        val saved = record("2026-12-08", 1)!!
        assertEquals("new best", saved["note"].asString)
        // The note survives the edit, and only the edited value changes.
        assertEquals(mapOf("w" to "87.5", "r" to "7"), saved["values"].asJsonObject.entrySet().associate { it.key to it.value.asString })
        // The neutral button deletes the record; the header stays above its remaining set.
        tap(1, 1)!!.press(AlertDialog.BUTTON_NEUTRAL)
        waitForTable(seeded.toMutableList().apply { removeAt(1) })
        assertEquals(null, record("2026-12-08", 1))
    }

    // + adds a set for today with one field per column; the new day shows at the top; after a
    // recreate the dialog shows in the new activity
    @Test
    fun addingASetForToday() {
        open()
        // Recreating before the load ends must still leave the list and the add dialog in the new
        // activity.
        activity = recreate()
        waitForTable(seeded)
        activity.findViewById<View>(R.id.result_tracking_add_btn).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val add = getLatestAlertDialog()
        assertTrue(add.isIn(activity))
        // The add dialog's view is a LinearLayout of one EditText per column.
        val fields = (shadowOf(add).view as LinearLayout).let { f -> (0 until f.childCount).map { f.getChildAt(it) as EditText } }
        assertEquals(listOf("Weight", "Reps"), fields.map { it.hint.toString() })
        fields[0].setText("90"); fields[1].setText("3")
        add.press(AlertDialog.BUTTON_POSITIVE)
        // Today's date is formatted as yyyy-MM-dd, the same form the records use.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        waitForTable(listOf(today, "1|90|3") + seeded)
        assertEquals("90", record(today, 1)!!["values"].asJsonObject["w"].asString)
    }

    // The up (home) item leaves the screen
    @Test
    fun upFinishesTheActivity() {
        open()
        waitForTable(seeded)
        // clickMenuItem returns true only when the activity handled home.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }
}
