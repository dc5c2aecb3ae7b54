/*
 * Drives the chat for channel c1 from end to end: attaching media through each menu item,
 * permission requests and the settings fallback, uploads to the server, voice playback,
 * transcription, and rebinding of voice bubbles. Each test opens the chat and waits for the
 * history, then works the UI. deliver answers the activities the app started, and waitUntil waits
 * on the server's media map or on the bubbles. An upload is any key in that map that was not there
 * when the test instance was made. Reads of the map synchronize on the server object.
 */
package taldarel.application.messages.chat

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.stfalcon.chatkit.messages.MessageHolders
import com.taldarel.ptd.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import taldarel.AppTest
import taldarel.MainActivity
import taldarel.coordinators.MessengerCoordinator
import taldarel.model.Message
import taldarel.store.UserPreferences
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MessengerChatMediaTest : AppTest() {

    /**
     * The keys present before anything is sent. Any other key in server.media counts as an upload.
     */
    private val seedMedia = server.media.keys.toSet()
    /**
     * The bytes of two seeded media, used as the content written for captures and library picks,
     * so each upload can be compared byte for byte.
     */
    private val jpeg = server.media.getValue("c1-3").second
    private val mp4 = server.media.getValue("c1-5").second
    private val app = RuntimeEnvironment.getApplication()
    /**
     * open sets this, so each test must call open first.
     */
    private lateinit var activity: MainActivity
    /**
     * Nullable, because the list does not exist until the chat fragment is in place.
     */
    private val list get() = activity.findViewById<RecyclerView?>(R.id.chatListView)

    /**
     * Runs only tasks already due on the main looper, without moving its clock. Network replies
     * need waitUntil instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** FileProvider caches its roots statically, and each test has its own files dir. */
    @Before
    fun forgetFileProviderRoots() = (FileProvider::class.java.getDeclaredField("sCache")
        .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * Launches with the channel extra c1 and waits until the list holds at least one message.
     */
    private fun open() {
        activity = launch("channel" to "c1")
        waitUntil("history") { (list?.adapter?.itemCount ?: 0) > 0 }
    }

    /**
     * The first child of the input bar opens the Choose Media menu. item is the menu index: 0
     * Record Voice Message, 1 Take Photo, 2 Take Video, 3 Choose from Library.
     */
    private fun choose(item: Int) {
        activity.findViewById<ViewGroup>(R.id.input).getChildAt(0).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
        idle()
    }

    /**
     * Takes the next activity started for result, checks its action, and clears the queue so the
     * next call sees only newer starts. If nothing was started, it throws on the null result.
     */
    private fun launched(action: String) = shadowOf(activity).nextStartedActivityForResult.intent
        .also { assertEquals(action, it.action); shadowOf(activity).clearNextStartedActivities() }

    private fun deliver(intent: Intent, data: Intent? = null) {
        // Hands RESULT_OK back, matched to the started intent, so the result reaches the launcher
        // that started it.
        shadowOf(activity).receiveResult(intent, RESULT_OK, data)
        idle()
    }

    /** What the camera app writes into the file behind the EXTRA_OUTPUT uri. */
    private fun capture(intent: Intent, dir: String, bytes: ByteArray) = File(activity.getExternalFilesDir(dir),
        intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!).writeBytes(bytes)

    /**
     * A copy of the uploads, each key mapped to its kind and bytes, taken under the server's lock.
     */
    private fun uploads() = synchronized(server) { server.media.filterKeys { it !in seedMedia } }

    /**
     * Waits for an upload of the given kind, such as image, audio or video, and returns the first
     * matching key and bytes in map order.
     */
    private fun uploaded(kind: String): Pair<String, ByteArray> {
        waitUntil("$kind upload") { uploads().values.any { it.first == kind } }
        return uploads().entries.first { it.value.first == kind }.let { it.key to it.value.second }
    }

    /**
     * Position 0 is the newest message, so seeded maps c1-7 to 12 - 7 = 5 and c1-12 to 0.
     */
    private fun bubble(position: Int): View {
        // Scrolling first makes the RecyclerView lay out the row, because
        // findViewHolderForAdapterPosition finds only rows that are laid out.
        list!!.scrollToPosition(position)
        idle()
        return list!!.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The bubble of a seeded message of c1: twelve of them, newest first. */
    private fun seeded(key: String) = bubble(12 - key.removePrefix("c1-").toInt())

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given
     * string. It returns null when there is none.
     */
    private fun View.find(text: String): View? = if (this is TextView && this.text == text) this else
        (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(text) } }

    /**
     * Clicks a dialog control by its label, and throws if no view shows that text.
     */
    private fun Dialog.click(text: String) = window!!.decorView.find(text)!!.performClick()

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** A running visualizer draws again by itself after a frame. */
    private fun View.animating(): Boolean {
        // Lets any pending frame run, clears the flag, draws once, then moves 150 ms ahead.
        // Drawing a running visualizer posts a redraw 100 ms later, which sets the flag again,
        // while a stopped one posts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        shadowOf(this).clearWasInvalidated()
        draw(Canvas())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        return shadowOf(this).wasInvalidated()
    }

    /**
     * Writes the bytes into the external files folder and returns the content uri for the file, as
     * a picker would hand back.
     */
    private fun contentUri(dir: String, name: String, bytes: ByteArray) =
        FileProvider.getUriForFile(app, "com.taldarel.ptd.fileprovider",
            File(app.getExternalFilesDir(dir), name).apply { writeBytes(bytes) })

    @Test // "Choose Media" and each item's permission paths: ask, then act once granted; settings when denied before
    fun attachMediaAsksForPermissions() {
        open()
        activity.findViewById<ViewGroup>(R.id.input).getChildAt(0).performClick()
        val menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Choose Media", menu.title)
        assertEquals(listOf("Record Voice Message", "Take Photo", "Take Video", "Choose from Library"), menu.items.map { it.toString() })
        // cases and actions share the menu index. For each item they give the permission, the word
        // in its settings dialog's title, and the action started once the permission is granted.
        // Record has no action because it opens a dialog fragment instead.
        val cases = listOf(RECORD_AUDIO to "Microphone", CAMERA to "Camera", CAMERA to "Camera", READ_MEDIA_IMAGES to "Storage")
        val actions = listOf(null, MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE, Intent.ACTION_GET_CONTENT)
        // Each item runs twice: first with no earlier denial, expecting a permission request, then
        // with a rationale, expecting the settings dialog.
        cases.forEachIndexed { item, (permission, title) ->
            for (deniedBefore in listOf(false, true)) {
                // Clears starts left over from the previous round, so that launched sees only this
                // round's.
                shadowOf(activity).clearNextStartedActivities()
                // The permission is denied again each round, because the first round grants it.
                shadowOf(app).denyPermissions(permission)
                // A true rationale is how an earlier denial shows itself, and it leads to the
                // settings dialog.
                shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, deniedBefore)
                choose(item)
                if (deniedBefore) {
                    val settings = ShadowAlertDialog.getLatestAlertDialog()
                    assertEquals("$title Permissions", shadowOf(settings).title)
                    settings.getButton(BUTTON_POSITIVE).performClick()
                    idle()
                    val intent = shadowOf(activity).nextStartedActivity
                    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
                    // package: followed by the app's package name opens the app's own details
                    // page.
                    assertEquals("package:com.taldarel.ptd", intent.dataString)
                } else {
                    // The permission request runs as an activity started for result with this
                    // action, so deliver can answer it.
                    val request = launched("android.content.pm.action.REQUEST_PERMISSIONS")
                    assertArrayEquals(arrayOf(permission), request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                    shadowOf(app).grantPermissions(permission)
                    // The reply must carry both the names and the grant results, in the form the
                    // system sends, for the launcher to see the grant.
                    deliver(request, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(permission))
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PERMISSION_GRANTED)))
                    // A granted microphone opens the recording fragment tagged dialog, which is
                    // closed so the next menu can open. The other items are expected to start
                    // their action.
                    if (item == 0) {
                        (activity.supportFragmentManager.findFragmentByTag("dialog") as MessengerAudioRecordFragment).dismiss()
                        idle()
                    } else launched(actions[item]!!)
                }
            }
        }
    }

    @Test // Take Photo fills the FileProvider file; it uploads as "image" and the poll brings its url
    fun takePhotoUploadsImage() {
        open()
        // CopyOnWriteArrayList lets waitUntil read the list while updates are appended to it.
        val updates = CopyOnWriteArrayList<Message>()
        val vm = MessengerCoordinator.getMessengerChatViewModel()
        val shown = vm.didUpdateMessage
        // Wraps the existing listener, so the chat still redraws while every updated message is
        // recorded.
        vm.didUpdateMessage = { updates.add(it); shown?.invoke(it) }
        shadowOf(app).grantPermissions(CAMERA)
        choose(1)
        val intent = launched(MediaStore.ACTION_IMAGE_CAPTURE)
        // Writes the photo into the file behind EXTRA_OUTPUT in external Pictures before the
        // result comes back, as the camera app does.
        capture(intent, Environment.DIRECTORY_PICTURES, jpeg)
        deliver(intent)
        val (key, bytes) = uploaded("image")
        assertArrayEquals(jpeg, bytes)
        // The expected url is the server's base URL followed by media/ and the upload's key.
        waitUntil("photo url") { updates.any { it.key == key && it.imageUrl == "${UserPreferences().baseUrl}media/$key" } }
    }

    @Test // From the library an image uploads as "image", a 300 s mp4 or a 3gp as "video"; a 301 s one shows VideoDuration only
    fun pickFromLibraryUploadsWithinVideoLimit() {
        open()
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES)
        // Chooses item 3 and answers the GET_CONTENT start with the uri as its data.
        fun pick(uri: Uri) {
            choose(3)
            deliver(launched(Intent.ACTION_GET_CONTENT), Intent().setData(uri))
        }
        // Every video has the same mp4 bytes. Only the duration registered for its uri differs,
        // given as milliseconds in text.
        fun video(name: String, millis: String) = contentUri(Environment.DIRECTORY_MOVIES, name, mp4).also {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, it), MediaMetadataRetriever.METADATA_KEY_DURATION, millis)
        }
        val count = list!!.adapter!!.itemCount
        // 301000 ms is 301 s, one second over the limit, so the Video Too Long dialog shows and
        // the list keeps its count.
        pick(video("long.mp4", "301000"))
        assertEquals("Video Too Long", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertEquals(count, list!!.adapter!!.itemCount)
        pick(contentUri(Environment.DIRECTORY_PICTURES, "photo.jpg", jpeg))
        // 300999 ms is accepted while 301000 is refused, so durations are compared in whole
        // seconds.
        pick(video("short.mp4", "300999"))
        // A .3gp name with the same bytes still uploads as video.
        pick(video("clip.3gp", "1000"))
        assertArrayEquals(jpeg, uploaded("image").second)
        waitUntil("two videos") { uploads().values.count { it.first == "video" && it.second.contentEquals(mp4) } == 2 }
        // Exactly three uploads, because the refused video sent nothing.
        assertEquals(3, uploads().size)
        // One new bubble per upload, and none for the refused video.
        assertEquals(count + 3, list!!.adapter!!.itemCount)
    }

    @Test // Record, "Stop & Send": the dialog closes, the file uploads as "audio"; spinner while "NOTSET", then play
    fun recordAndSendVoiceMessage() {
        open()
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        choose(0)
        // The recording fragment is found by its tag, and its dialog is the window whose buttons
        // are clicked below.
        val dialog = (activity.supportFragmentManager.findFragmentByTag("dialog") as MessengerAudioRecordFragment).dialog!!
        dialog.click("Record")
        val voice = server.media.getValue("c1-7").second
        // Record created exactly one voice- file in the cache folder. Filling it with the seeded
        // voice bytes lets the upload be compared byte for byte.
        app.cacheDir.listFiles { f -> f.name.startsWith("voice-") }!!.single().writeBytes(voice)
        dialog.click("Stop & Send")
        idle()
        assertFalse(dialog.isShowing)
        // Right after sending, the new bubble at position 0 shows the spinner rather than play,
        // while its url is still NOTSET.
        assertTrue(bubble(0).shows(R.id.voice_message_loading))
        assertFalse(bubble(0).shows(R.id.play))
        assertArrayEquals(voice, uploaded("audio").second)
        // Once the poll brings the real url, play replaces the spinner.
        waitUntil("voice url") { bubble(0).shows(R.id.play) && !bubble(0).shows(R.id.voice_message_loading) }
    }

    @Test // Take Video goes through MainActivity's CaptureVideo launcher; the captured video uploads as "video"
    fun recordVideoUploadsVideo() {
        open()
        shadowOf(app).grantPermissions(CAMERA)
        choose(2)
        // capture fills the file that recordVideo created under external Movies, and deliver then
        // answers the video capture launcher.
        val intent = launched(MediaStore.ACTION_VIDEO_CAPTURE)
        capture(intent, Environment.DIRECTORY_MOVIES, mp4)
        deliver(intent)
        assertArrayEquals(mp4, uploaded("video").second)
    }

    @Test // Play shows stop, runs the visualizer and counts "m:ss" from 0:00; stop brings play back at 0:00
    fun playVoiceMessage() {
        open()
        // c1-7 is the seeded voice message, at position 5.
        val voice = seeded("c1-7")
        val duration = voice.findViewById<TextView>(R.id.duration)
        // Before playing, the label shows the full length in m:ss.
        assertEquals("0:12", duration.text)
        voice.findViewById<View>(R.id.play).performClick()
        idle()
        assertTrue(voice.shows(R.id.stop) && !voice.shows(R.id.play))
        assertEquals("0:00", duration.text)
        // animating draws once and checks whether the view then scheduled its own redraw.
        assertTrue(voice.findViewById<View>(R.id.visualizer).animating())
        // waitUntil advances looper time and real time until the label counts up to 0:01.
        waitUntil("a second played") { duration.text == "0:01" }
        voice.findViewById<View>(R.id.stop).performClick()
        idle()
        assertTrue(voice.shows(R.id.play) && !voice.shows(R.id.stop))
        // Stopping resets the label to 0:00, not to the full length.
        assertEquals("0:00", duration.text)
        assertFalse(voice.findViewById<View>(R.id.visualizer).animating())
    }

    @Test // Transcribe puts the server's transcript in the bubble; a failure shows "Error" with the server's text
    fun transcribeVoiceMessage() {
        open()
        MessengerCoordinator.getMessengerChatViewModel().stop()
        // The expected transcript states the audio's byte count, so it is built from the size of
        // the seeded bytes.
        val size = server.media.getValue("c1-7").second.size
        seeded("c1-7").findViewById<View>(R.id.transcribe).performClick()
        // seeded rebinds the row on every check, so the bubble is looked up fresh each time.
        waitUntil("transcript") { seeded("c1-7").findViewById<TextView>(R.id.messageText).text == "Voice message of $size bytes" }
        assertTrue(seeded("c1-7").shows(R.id.msgContainer))
        // With c1-11's audio removed from the server, its transcription fails.
        synchronized(server) { server.media.remove("c1-11") }
        seeded("c1-11").findViewById<View>(R.id.transcribe).performClick()
        waitUntil("error") { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == "Error" }
        // The error dialog shows the server's message text unchanged.
        assertEquals("No audio to transcribe for this message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test // Playback and transcription when a playing, transcribing bubble is rebound for another message: its player is released,
    // its timer and visualizer stop, and Transcribe is offered again
    fun reboundVoiceBubbleStartsAfresh() {
        open()
        MessengerCoordinator.getMessengerChatViewModel().stop()
        // Runs for c1-7 and c1-12, which are expected to show Transcribe again in colorPrimary and
        // in white.
        for ((key, color) in listOf("c1-7" to R.color.colorPrimary, "c1-12" to R.color.white)) {
            // Removing the audio makes the transcription fail, which leaves the bubble playing and
            // transcribing when it is rebound.
            synchronized(server) { server.media.remove(key) }
            val voice = seeded(key)
            val holder = list!!.getChildViewHolder(voice)
            // The holder is either the incoming or the outgoing voice holder, and both expose
            // voiceMessagePlayer.
            val player = (holder as? IncomingVoiceMessageViewHolder)?.voiceMessagePlayer ?: (holder as OutgoingVoiceMessageViewHolder).voiceMessagePlayer
            voice.findViewById<View>(R.id.play).performClick()
            voice.findViewById<View>(R.id.transcribe).performClick()
            waitUntil("error") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            ShadowAlertDialog.getLatestAlertDialog().dismiss()
            // Binds another message into the same holder, as RecyclerView does when it reuses a
            // view: key other, audio x, duration 3.
            @Suppress("UNCHECKED_CAST")
            (holder as MessageHolders.BaseMessageViewHolder<Message>).onBind(Message(key = "other", audio_url = "x", media_duration = "3"))
            // A real sleep over one second, so a timer still running would have moved the label
            // off 0:03.
            Thread.sleep(1200)
            assertFalse(voice.findViewById<View>(R.id.visualizer).animating())
            // A media_duration of 3 reads as 0:03.
            assertEquals("0:03", voice.findViewById<TextView>(R.id.duration).text)
            val transcribe = voice.findViewById<TextView>(R.id.transcribe)
            assertEquals(listOf("Transcribe", true, app.getColor(color)), listOf(transcribe.text, transcribe.isEnabled, transcribe.currentTextColor))
            // Releasing the player must end its playback thread; join waits up to 5 s for that.
            player.playbackLooper.thread.join(5000)
            assertFalse(player.playbackLooper.thread.isAlive)
        }
    }
}
