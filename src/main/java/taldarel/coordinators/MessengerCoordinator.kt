/*
 * Holds what the chat screens share: the view model built when a chat opens, and the capture that
 * recordVideo starts. showChat has to run before getMessengerChatViewModel is called, because
 * chatViewModel is lateinit and reading it earlier throws. The photo, video, feedback and
 * recording helpers all open their dialogs or activities from the activity field. recordVideo
 * saves the target file and the callback, then starts the activity's captureVideo launcher.
 * didCaptureVideo takes the capture's success flag and only then hands the saved file to the saved
 * callback.
 */
package taldarel.coordinators

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import taldarel.MainActivity
import taldarel.application.messages.chat.MessengerChatFragment
import taldarel.application.messages.chat.MessengerChatViewModel
import taldarel.model.Message
import taldarel.model.MessengerChannel
import taldarel.store.UserPreferences
import java.io.File

/** Opens the chat and what a message leads to. */
object MessengerCoordinator {

    /** The current MainActivity, which sets itself here when created. */
    lateinit var activity: MainActivity
    /**
     * Each showChat call replaces this; reading it before the first showChat throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chatViewModel: MessengerChatViewModel
    /**
     * This file and the callback below belong to the capture most recently started by recordVideo,
     * and didCaptureVideo reads both, so a second recordVideo replaces the first capture's target
     * and callback.
     */
    private var videoFile: File? = null
    private var videoRecorded: ((File) -> Unit)? = null

    fun getMessengerChatViewModel() = chatViewModel

    fun showChat(activity: MainActivity, channel: MessengerChannel) {
        // Each opening builds a new view model for the channel and the stored user's id, which
        // replaces the previous chat's.
        chatViewModel = MessengerChatViewModel(channel, UserPreferences().currentUser.id)
        // The chat has its own toolbar.
        activity.supportActionBar?.hide()
        // Replacing android.R.id.content puts the chat over the activity's whole content, and
        // addToBackStack makes Back undo this transaction.
        activity.supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, MessengerChatFragment.newInstance()).addToBackStack(null).commit()
    }

    /** The photo full size, over the chat; a tap closes it. */
    fun showPhoto(url: String?) {
        // The full-screen theme has no title bar, so the image view fills the screen.
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val image = ImageView(activity).apply { setOnClickListener { dialog.dismiss() } }
        Glide.with(image).load(url).into(image)
        dialog.setContentView(image)
        dialog.show()
    }

    fun playVideo(url: String?) {
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"))
    }

    fun showFeedback(message: Message) {
        // The title falls back to Entry when there is no feedback title. The body joins the
        // notification description and the text with a blank line and drops whichever is null, so
        // with both null the body is empty.
        AlertDialog.Builder(activity)
            .setTitle(message.feedback?.title ?: "Entry")
            .setMessage(listOfNotNull(message.notification?.description, message.text).joinToString("\n\n"))
            .setNeutralButton("Ok") { _, _ -> }
            .create().show()
    }

    /** Captures a video with the camera app into a file of ours, handed to recorded when one was taken. */
    fun recordVideo(recorded: (File) -> Unit) {
        // createTempFile picks a unique VID_...mp4 name in the app's external Movies folder.
        // getUriForFile below wraps it as a content uri under the app's fileprovider authority, so
        // the camera app can write into it.
        val file = File.createTempFile("VID_", ".mp4", activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES))
        videoFile = file
        videoRecorded = recorded
        activity.captureVideo.launch(FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file))
    }

    fun didCaptureVideo(success: Boolean) {
        // The callback is reached only on success. A failed or cancelled capture calls nothing.
        if (success) videoFile?.let { videoRecorded?.invoke(it) }
    }
}
