/*
 * Holds one tracked item's state and its edits. fetchResultItem loads the item into resultItem,
 * which the results binding observes. Add, edit and delete each send their write and then fetch
 * again, so the list changes only through resultItem. Selections are passed on to
 * TrackingCoordinator.
 */
package taldarel.application.tracking.resultsTracking.detail

import androidx.lifecycle.MutableLiveData
import taldarel.coordinators.TrackingCoordinator
import taldarel.model.ResultRecord
import taldarel.model.ResultSet
import taldarel.model.ResultTracking
import taldarel.networking.PtdClient
import taldarel.networking.fetch

/** The results screen of one tracked item (parentResult) of a trainer's client. */
class ResultTrackingDetailViewModel(val trainer: Int, val client: Int, val parentResult: ResultTracking) {

    /** The item as last fetched. The results layout's binding hands it to the list. */
    val resultItem = MutableLiveData<ResultTracking>()

    fun fetchResultItem(callback: (Result<ResultTracking>) -> Unit) {
        PtdClient.api.getResultsTrackingItem(trainer, client, parentResult.id).fetch { result ->
            // fetch delivers on the main thread, so the value is set at once.
            result.onSuccess { resultItem.value = it }
            // The caller gets every result; a failure leaves resultItem at its last value.
            callback(result)
        }
    }

    fun didSelectAddResult() {
        // The fetched item knows today's sets; before the first fetch only the parent is known.
        TrackingCoordinator.showAddResult(resultItem.value ?: parentResult)
    }

    fun didSelectEditResult(result: ResultTracking, set: ResultSet, position: Int, date: String) {
        // Passes the chosen set, its position and its day straight through.
        TrackingCoordinator.showEditResult(result, set, position, date)
    }

    // Each write refetches the item when its reply (or failure) arrives, so the list shows the server's state.

    fun addRecord(record: ResultRecord) {
        PtdClient.api.resultTrackingItemAddRecord(trainer, client, parentResult.id, record).fetch {
            // The callback is empty because the refetched item reaches the screen through
            // resultItem alone.
            fetchResultItem {}
        }
    }

    fun editRecord(record: ResultRecord) {
        PtdClient.api.resultTrackingItemEditRecord(trainer, client, parentResult.id, record).fetch {
            fetchResultItem {}
        }
    }

    fun deleteRecord(date: String, setNumber: Int) {
        // A record is identified by its day and its set number.
        PtdClient.api.resultTrackingItemDeleteRecord(trainer, client, parentResult.id, date, setNumber).fetch {
            fetchResultItem {}
        }
    }
}
