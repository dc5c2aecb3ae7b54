/*
 * Robolectric tests of the messenger chat screen, run against the fake server that AppTest
 * provides. Each test seeds or edits server.messages, launches the activity for a channel, waits
 * until the chat list's adapter count matches, then inspects the laid-out view holders. Every
 * change to server state is made inside synchronized(server), because the MockWebServer answers
 * requests on its own threads while the activity is loading or polling. A message key is mapped to
 * its holder by reversing the server's list, since adapter position 0 holds the newest message.
 */
package taldarel.application.messages.chat

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessageInput
import com.taldarel.ptd.R
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import taldarel.AppTest
import taldarel.MainActivity
import taldarel.model.Message
import java.time.Duration
import java.util.concurrent.Semaphore

@RunWith(RobolectricTestRunner::class)
class MessengerChatTest : AppTest() {

    private fun list(a: MainActivity) = a.findViewById<RecyclerView?>(R.id.chatListView)
    /**
     * Gives -1 while the list or its adapter does not exist yet, so a wait for a real count cannot
     * pass early.
     */
    private fun count(a: MainActivity) = list(a)?.adapter?.itemCount ?: -1
    /**
     * Launches with the channel extra, blocks until n items are shown, and returns the activity.
     */
    private fun open(channel: String, n: Int) = launch("channel" to channel).also { waitUntil("history of $channel") { count(it) == n } }
    private fun json(s: String) = JsonParser.parseString(s).asJsonObject
    /**
     * A missing key and an explicit JSON null both give null here, because Gson's asString throws
     * on JsonNull.
     */
    private fun JsonObject.s(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString
    /**
     * Throws NoSuchElementException for an unknown key; it takes no lock itself, so callers that
     * race the server wrap it in synchronized(server).
     */
    private fun c1(key: String) = server.messages["c1"]!!.first { it.s("key") == key }
    private fun add(ch: String, m: JsonObject) = synchronized(server) { server.messages[ch]!!.add(m) }
    private fun RecyclerView.ViewHolder.text(id: Int) = itemView.findViewById<TextView>(id).text.toString()
    private fun RecyclerView.ViewHolder.shown(id: Int) = itemView.findViewById<View>(id).visibility == View.VISIBLE
    private fun latestAlert(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
    private fun alertTitle() = latestAlert()?.let { shadowOf(it).title?.toString() }

    /** Every item laid out in a tall list; index 0 is the newest. */
    private fun holders(a: MainActivity): List<RecyclerView.ViewHolder> = list(a)!!.run {
        // The list is made 60000 px tall so that every item is laid out and bound; at screen
        // height, rows off screen would have no holder and the !! below would throw.
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(60000, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 60000)
        (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!! }
    }

    /**
     * Assumes the server list runs oldest to newest. For example, with c1-1 to c1-12, reversing
     * puts c1-12 at index 0, so c1-10 maps to holders index 2. An unknown key gives indexOf -1,
     * and the list lookup then throws.
     */
    private fun holder(a: MainActivity, key: String) =
        holders(a)[server.messages["c1"]!!.map { it.s("key") }.reversed().indexOf(key)]

    /**
     * Types into child 1 of the MessageInput and clicks child 2, so it depends on that child
     * order.
     */
    private fun send(a: MainActivity, text: String) {
        val input = a.findViewById<MessageInput>(R.id.input)
        (input.getChildAt(1) as EditText).setText(text)
        input.getChildAt(2).performClick()
        // Runs the main-thread work queued by the click, so counts and dialogs can be checked
        // straight after.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // A failed history load offers Retry; the history shows each kind in its own holder, newest at the bottom
    @Test
    fun opensChannelHistory() {
        // seenBy is a string here rather than the array the other messages carry, and the test
        // expects this entry to make the history load fail.
        val bad = json("""{"key": "bad", "seenBy": "unreadable"}""")
        add("c1", bad)
        val a = launch("channel" to "c1")
        waitUntil("error dialog") { latestAlert()?.isShowing == true }
        assertEquals("Loading Failed", alertTitle())
        // The bad entry is removed before Retry, so the second load succeeds with the 12 seeded
        // messages.
        synchronized(server) { server.messages["c1"]!!.remove(bad) }
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("history after retry") { count(a) == 12 }
        val hs = holders(a)
        // The expected names are written oldest first and then reversed, because hs[0] is the
        // newest.
        assertEquals(listOf("IncomingText", "OutgoingText", "IncomingPhoto", "OutgoingPhoto", "IncomingVideo", "OutcomingVideo",
            "IncomingVoice", "OutgoingVoice", "IncomingFeedback", "OutgoingFeedback", "IncomingVoiceFeedback", "OutgoingVoiceFeedback")
            .reversed().map { "${it}MessageViewHolder" }, hs.map { it.javaClass.simpleName })
        // hs[10] is the second-oldest message, the OutgoingText one.
        assertEquals("Tough but good, my legs are sore", hs[10].text(R.id.messageText))
        // The newest item has the larger top, so the list fills from the bottom.
        assertTrue(hs[0].itemView.top > hs[11].itemView.top)
        assertEquals("Coach Sam", a.findViewById<Toolbar>(R.id.toolbar).title)

        // Channel c2 is a group channel: all three messages use the group holder, which shows each
        // sender's name.
        val group = holders(open("c2", 3))
        assertEquals(List(3) { "IncomingGroupTextMessageViewHolder" }, group.map { it.javaClass.simpleName })
        assertEquals(listOf("Coach Sam", "Alex Member"), group.take(2).map { it.text(R.id.sender) })
    }

    // A sent text shows at once and reaches the server with its key; offline or empty, nothing is sent
    @Test
    fun sendsTextMessage() {
        val a = open("c1", 12)
        // An empty text adds nothing, and the count stays 12.
        send(a, "")
        assertEquals(12, count(a))
        val cm = a.getSystemService(ConnectivityManager::class.java)
        val online = cm.getNetworkCapabilities(cm.activeNetwork)
        // Empty network capabilities make the app see no internet; the real ones are saved first
        // so they can be restored below.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        send(a, "Offline hello")
        assertEquals("No Internet Connection", alertTitle())
        // The unsent text stays in the input.
        assertEquals("Offline hello", (a.findViewById<MessageInput>(R.id.input).getChildAt(1) as EditText).text.toString())
        assertEquals(12, count(a))
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
        send(a, "Hello coach")
        assertEquals(13, count(a))
        assertEquals("Hello coach", holders(a)[0].text(R.id.messageText))
        // The send reaches the server off the main thread, so the test polls for it.
        waitUntil("message on the server") { synchronized(server) { server.messages["c1"]!!.any { it.s("text") == "Hello coach" } } }
        synchronized(server) {
            val sent = server.messages["c1"]!!.last()
            // The sender is the signed-in user's id, 7 with this fake server.
            assertEquals(listOf("Hello coach", "7"), listOf(sent.s("text"), sent.s("sender")))
            assertTrue(server.messages["c1"]!!.none { it.s("text") == "Offline hello" })
            // Two seenBy entries are what the seen tick needs; one entry is not enough (see
            // feedbackBubbleRules).
            sent.add("seenBy", JsonArray().apply { add("7"); add("1") })
        }
        // The server's copy updates the shown bubble (same key) instead of adding another.
        waitUntil("seen tick") { holders(a)[0].text(R.id.messageTime).startsWith("\u2713") }
        assertEquals(13, count(a))
    }

    // Polling brings others' new messages and changes to known ones, and stops on destroy
    @Test
    fun liveUpdates() {
        // A NOTSET audio_url is expected to show the voice loading indicator instead of the play
        // button.
        add("c1", json("""{"key": "c1-13", "audio_url": "NOTSET", "createdAt": "2026-12-06 08:00:00", "sender": "7", "seenBy": ["7"]}"""))
        val a = launch("channel" to "c1")
        waitUntil("history") { count(a) == 13 }
        assertTrue(holders(a)[0].shown(R.id.voice_message_loading))
        synchronized(server) {
            // Giving c1-13 the real audio URL of c1-8 should swap its loading indicator for play
            // on the next poll.
            c1("c1-13").addProperty("audio_url", c1("c1-8").s("audio_url"))
            add("c1", json("""{"key": "c1-14", "text": "Are you there?", "createdAt": "2026-12-06 08:05:00", "sender": "1"}"""))
        }
        // c1-13 is at index 1 because the newer c1-14 now sits at 0.
        waitUntil("new and changed messages") { count(a) == 14 && holders(a)[1].shown(R.id.play) }
        assertEquals("Are you there?", holders(a)[0].text(R.id.messageText))
        assertTrue(!holders(a)[1].shown(R.id.voice_message_loading))

        // The adapter is kept so its count can still be read after the activity is destroyed.
        val adapter = list(a)!!.adapter!!
        controller.pause().stop().destroy()
        add("c1", json("""{"key": "c1-15", "text": "Hello?", "createdAt": "2026-12-06 08:10:00", "sender": "1"}"""))
        // Ten sleeps of POLL_MILLIS/7 add up to about 1.4 poll intervals, with the main looper
        // idled each time so any result would be applied; a count still at 14 means polling
        // stopped on destroy.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(MessengerChatViewModel.POLL_MILLIS / 7) }
        assertEquals(14, adapter.itemCount)
    }

    // History and live updates when the chat is left before its history arrives: the reply, good or failed, starts and shows nothing
    @Test
    fun leavingBeforeHistoryStartsNothing() {
        // With zero permits, every history request blocks on the server thread until the test
        // releases it.
        val gate = Semaphore(0)
        // The original dispatcher is kept and called for every request, so only the timing
        // changes.
        val routes = server.server.dispatcher
        server.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.path!!.endsWith("/history")) gate.acquire()
                return routes.dispatch(request)
            }
        }
        // The first round gets a good reply; the second adds the unreadable entry, so its reply
        // fails.
        for (failed in listOf(false, true)) {
            if (failed) add("c1", json("""{"key": "bad", "seenBy": "unreadable"}"""))
            launch("channel" to "c1")
            // hasQueuedThreads turns true once the server thread is blocked in acquire, which
            // proves the history was requested before the chat is destroyed.
            waitUntil("history asked for") { gate.hasQueuedThreads() }
            controller.pause().stop().destroy()
            val requests = server.server.requestCount
            gate.release()
            // Six sleeps of POLL_MILLIS/4 cover 1.5 poll intervals. An unchanged request count and
            // no alert show that neither polling nor the error dialog started.
            repeat(6) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(MessengerChatViewModel.POLL_MILLIS / 4) }
            assertEquals(requests, server.server.requestCount)
            assertNull(latestAlert())
        }
    }

    // A tap shows the photo, plays the video, opens an enabled feedback and ignores a disabled one
    @Test
    fun tapsOpenMessages() {
        // The first launch loads the history; recreate then builds a new activity, which must load
        // it again.
        open("c1", 12)
        // After a recreate, all of it shows in the new activity, and the chat keeps the action bar hidden.
        val a = recreate()
        waitUntil("history again") { count(a) == 12 }
        assertTrue(!a.supportActionBar!!.isShowing)
        // c1-10 is a disabled feedback, so the tap opens neither a dialog nor an activity.
        holder(a, "c1-10").itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(a).nextStartedActivity)

        // c1-3 is a photo: the tap shows a dialog whose content is an ImageView.
        holder(a, "c1-3").itemView.performClick()
        val photo = ShadowDialog.getLatestDialog()
        assertTrue(photo.isShowing && photo.isIn(a))
        assertTrue(photo.window!!.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is ImageView)

        // c1-5 is a video: the tap starts an ACTION_VIEW intent for its videoURL.
        holder(a, "c1-5").itemView.performClick()
        val video = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, video.action)
        assertEquals(c1("c1-5").s("videoURL"), video.dataString)

        // c1-9 is an enabled feedback: the tap shows its text in the Results feedback alert.
        holder(a, "c1-9").itemView.performClick()
        assertEquals("Results feedback", alertTitle())
        assertTrue(latestAlert()!!.isIn(a))
        assertTrue(shadowOf(latestAlert()).message.contains("Great work on your squats"))
    }

    // A disabled channel hides the input for a client, not for a trainer,
    // and a message is outgoing exactly when its author is the signed-in user
    @Test
    fun disabledChannelHidesInputForClientsOnly() {
        // Channel c3 is disabled and the default user is a client, so the input is GONE and the
        // message is incoming.
        val client = open("c3", 1)
        assertEquals(View.GONE, client.findViewById<View>(R.id.input).visibility)
        assertEquals("IncomingTextMessageViewHolder", holders(client)[0].javaClass.simpleName)
        // Signing in as trainer 1, the author of c3's message, both shows the input and turns the
        // same message outgoing.
        server.user.addProperty("id", "1")
        server.user.addProperty("user_type", "trainer")
        val trainer = open("c3", 1)
        assertEquals(View.VISIBLE, trainer.findViewById<View>(R.id.input).visibility)
        assertEquals("OutgoingTextMessageViewHolder", holders(trainer)[0].javaClass.simpleName)
    }

    // The toolbar's up leaves the chat and the app
    @Test
    fun upFinishes() {
        val a = open("c1", 12)
        val toolbar = a.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        waitUntil("finish") { a.isFinishing }
    }

    // Feedback bubbles: the seen tick needs two seenBy entries; a disabled one says it is gone
    @Test
    fun feedbackBubbleRules() {
        // A single seenBy entry is not enough for the tick, so c1-10 reads Not seen yet.
        c1("c1-10").add("seenBy", JsonArray().apply { add("7") })
        // A copy of enabled feedback c1-9, sent by the signed-in user 7, so it binds as outgoing
        // and counts as seen.
        add("c1", c1("c1-9").deepCopy().apply { addProperty("key", "c1-13"); addProperty("sender", "7") })
        val a = open("c1", 13)
        val disabled = holder(a, "c1-10")
        val enabled = holder(a, "c1-13")
        assertEquals("OutgoingFeedbackMessageViewHolder", enabled.javaClass.simpleName)
        assertTrue(disabled.text(R.id.messageTime).endsWith("Not seen yet."))
        assertEquals("Item no longer available", disabled.text(R.id.subheading))
        assertTrue(enabled.text(R.id.messageTime).startsWith("\u2713"))
        assertEquals("Great work on your squats", enabled.text(R.id.subheading))
        assertEquals("Feedback for Squat", enabled.text(R.id.tertiaryHeader))
        // A row that showed an exercise's feedback line drops it when rebound for a disabled message.
        for (row in listOf(holder(a, "c1-9"), enabled)) {
            assertTrue(row.shown(R.id.tertiaryHeader))
            @Suppress("UNCHECKED_CAST")
            (row as MessageHolders.BaseMessageViewHolder<Message>).onBind(Message(isFeedback = true, isDisabled = true))
            assertTrue(!row.shown(R.id.tertiaryHeader))
        }
    }
}
