/*
 * Runs the app's single activity. It registers the video capture result, hands itself to both
 * coordinators and, on a fresh start, fetches the profile before choosing the first screen from
 * the intent extras. The two steps chain: the profile is stored before any screen opens. Each
 * network failure shows an error dialog whose retry reruns the step that failed. After a recreate,
 * the fragment manager restores the screen, so nothing is fetched again.
 */
package taldarel

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import taldarel.application.messages.chat.MessengerChatFragment
import taldarel.coordinators.MessengerCoordinator
import taldarel.coordinators.TrackingCoordinator
import taldarel.networking.PtdClient
import taldarel.networking.fetch
import taldarel.shared.ui.ErrorDialog
import taldarel.shared.ui.ErrorType
import taldarel.store.UserPreferences

/**
 * The start: loads the profile, then opens the chat of the "channel" extra (the first channel when
 * absent) or, with the extras "trainer", "client" and "result", that item's results (the first item's
 * when unknown).
 */
class MainActivity : AppCompatActivity() {

    /**
     * Registered as a property, during construction, because the launcher must exist before the
     * activity is started; the Boolean it receives says whether a video was saved.
     */
    val captureVideo = registerForActivityResult(ActivityResultContracts.CaptureVideo()) {
        MessengerCoordinator.didCaptureVideo(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screens' flows show in the current activity, also after a recreate.
        MessengerCoordinator.activity = this
        TrackingCoordinator.activity = this
        // super.onCreate restores fragments, so after a recreate this finds the chat and hides the
        // action bar.
        if (supportFragmentManager.findFragmentById(android.R.id.content) is MessengerChatFragment) supportActionBar?.hide()
        // Going back from the screen that was opened leaves the app.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) finish()
        }
        if (savedInstanceState == null) loadProfile()
    }

    private fun loadProfile() {
        PtdClient.api.getUserProfile().fetch { result ->
            result.onSuccess {
                // Stored before the screen opens, because the chat reads currentUser when it sends
                // a video.
                UserPreferences().currentUser = it
                openStartScreen()
            }.onFailure { ErrorDialog.displayError(this, ErrorType.Loading, ::loadProfile) }
        }
    }

    private fun openStartScreen() {
        val result = intent.getStringExtra("result")
        if (result != null) {
            // When result is present, both of these extras must be present and numeric; otherwise
            // !! or toInt throws.
            val trainer = intent.getStringExtra("trainer")!!.toInt()
            val client = intent.getStringExtra("client")!!.toInt()
            // An unknown result id falls back to the first item: with items [a, b] and result=z, a
            // is shown. An empty list makes first() throw.
            PtdClient.api.getResultsTracking(trainer, client).fetch { reply ->
                reply.onSuccess { response ->
                    TrackingCoordinator.showResults(this, trainer, client, response.items.firstOrNull { it.id == result } ?: response.items.first())
                }.onFailure { ErrorDialog.displayError(this, ErrorType.Loading, ::openStartScreen) }
            }
        } else {
            PtdClient.api.getMessengerChannels().fetch { reply ->
                reply.onSuccess { container ->
                    val channel = intent.getStringExtra("channel")
                    // With no channel extra, the null id matches no channel and the first one
                    // opens. An empty channel list makes first() throw.
                    MessengerCoordinator.showChat(this, container.channels.firstOrNull { it.id == channel } ?: container.channels.first())
                }.onFailure { ErrorDialog.displayError(this, ErrorType.Loading, ::openStartScreen) }
            }
        }
    }
}
