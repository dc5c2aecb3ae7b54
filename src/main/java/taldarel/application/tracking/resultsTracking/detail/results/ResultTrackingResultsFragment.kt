/*
 * Shows the result sets of one tracked result in a list, with a floating button for adding a
 * result. The view model comes from a shared coordinator in onCreate, the layout is inflated
 * through data binding in onCreateView, and onActivityCreated then sets up the action bar, list,
 * add button and first load, in that order. Tapping the first cell of a row shows that set's note,
 * and tapping any other cell hands the set and its day to the view model for editing. Load
 * failures show an error dialog whose retry runs the same load again.
 */
package taldarel.application.tracking.resultsTracking.detail.results

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.taldarel.ptd.R
import com.taldarel.ptd.databinding.FragmentResultTrackingResultsBinding
import taldarel.application.tracking.resultsTracking.detail.ResultTrackingDetailViewModel
import taldarel.coordinators.TrackingCoordinator
import taldarel.model.ResultSet
import taldarel.model.ResultTracking
import taldarel.shared.ui.ErrorDialog
import taldarel.shared.ui.ErrorType
import taldarel.shared.ui.setSingleTapOnClickListener

class ResultTrackingResultsFragment : Fragment() {

    private lateinit var binding: FragmentResultTrackingResultsBinding
    private lateinit var viewModel: ResultTrackingDetailViewModel
    private lateinit var adapter: ResultTrackingResultsAdapter
    private lateinit var listView: RecyclerView
    private lateinit var addResult: FloatingActionButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned here so it is ready before onActivityCreated reads parentResult.name and binds
        // it into the layout.
        viewModel = TrackingCoordinator.resultTrackingDetailViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        DataBindingUtil.inflate<FragmentResultTrackingResultsBinding>(
            inflater, R.layout.fragment_result_tracking_results, container, false
        ).also {
            binding = it
            // Lets the layout's bindings observe lifecycle-aware data on this fragment's
            // lifecycle.
            it.lifecycleOwner = this
        }.root

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.title = viewModel.parentResult.name
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Needed so that onOptionsItemSelected receives the home (up) button tap.
        setHasOptionsMenu(true)

        val context = requireContext()
        // The adapter is given didSelectResult, so row taps come back to this fragment.
        adapter = ResultTrackingResultsAdapter(context, ::didSelectResult)
        listView = binding.resultTrackingList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ResultTrackingResultsFragment.adapter
        }
        binding.viewModel = viewModel
        addResult = binding.resultTrackingAddBtn
        addResult.setSingleTapOnClickListener {
            viewModel.didSelectAddResult()
        }
        // Runs last, once the adapter and view model binding are in place.
        fetchItems()
    }

    private fun fetchItems() {
        viewModel.fetchResultItem {
            // Only failures are handled here. The retry action passes fetchItems itself, so each
            // retry repeats the request and can show the dialog again.
            it.onFailure {
                ErrorDialog.displayError(
                    requireActivity(),
                    ErrorType.Loading,
                    ::fetchItems
                )
            }
        }
    }

    private fun didSelectResult(result: ResultTracking, set: ResultSet, section: Int, position: Int) {
        // Position 0 is the set-number cell, as laid out by ResultTrackingRowAdapter. It only
        // shows a note dialog, and does nothing when the note is empty.
        if (position == 0) {
            if (set.note.isNotEmpty()) {
                val builder = AlertDialog.Builder(context)
                builder.setTitle("Notes")
                builder.setMessage(set.note)
                builder.setNeutralButton("Ok") { _, _ -> }
                val dialog = builder.create()
                dialog.show()
            }
        } else {
            // Sections index the days in reverse sorted order, so with 3 days section 0 maps to
            // sorted index 2. The section must be below the number of days, or the lookup throws.
            viewModel.didSelectEditResult(result, set, position, result.recordsByDaySorted.reversed()[section].date)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem) = item.run {
        when (item.itemId) {
            android.R.id.home -> {
                // Treats the up button as back and returns true to mark the tap as handled.
                requireActivity().onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(this)
        }
    }
}
