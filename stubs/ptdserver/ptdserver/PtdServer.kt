// Stand-in for the PTD server, the app's real backend, which cannot be had. It is written from the app's
// calls in taldarel.networking.PtdAPI and does their work in memory, seeded from stubs/ptdserver/seed.json.
package ptdserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date

/**
 * The profile, messenger and results-tracking routes of the PTD server for the seeded client and her
 * trainer. Requests are served one at a time while holding this object's lock, so a test that changes
 * the state (say, a message from another user) can hold the same lock. Bodies are read from copies, so
 * server.takeRequest() still shows what the app sent.
 */
class PtdServer {

    private val gson = Gson()
    private val seed = JsonParser.parseString(File("stubs/ptdserver/seed.json").readText()).asJsonObject
    private val trainer = seed["trainer"].asString
    private val client = seed["client"].asString
    private var base = ""

    /** Per media kind: the message field holding its url, and the Content-Type it is served with. */
    private val kinds = mapOf(
        "image" to ("imageUrl" to "image/jpeg"),
        "video" to ("videoURL" to "video/mp4"),
        "audio" to ("audio_url" to "audio/mpeg")
    )

    val server = MockWebServer().apply { dispatcher = Routes() }
    val user: JsonObject = seed.getAsJsonObject("user")
    val channels: JsonArray = seed.getAsJsonArray("channels")
    val messages: MutableMap<String, MutableList<JsonObject>> = seed.getAsJsonObject("messages").entrySet()
        .associateTo(mutableMapOf()) { (id, list) -> id to list.asJsonArray.map { it.asJsonObject }.toMutableList() }
    val items: MutableMap<String, JsonObject> = seed.getAsJsonArray("items").map { it.asJsonObject }
        .associateByTo(mutableMapOf()) { it["id"].asString }
    val media: MutableMap<String, Pair<String, ByteArray>> = seed.getAsJsonObject("media").entrySet()
        .associateTo(mutableMapOf()) { (key, kind) ->
            key to (kind.asString to Base64.getDecoder().decode(seed.getAsJsonObject("blobs")[kind.asString].asString))
        }

    /** Starts on a free port of 127.0.0.1 and puts the base URL into the seeded media urls ("{base}"). */
    fun start(): String = synchronized(this) {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        base = "http://127.0.0.1:${server.port}/"
        for (message in messages.values.flatten()) for ((field, _) in kinds.values) {
            message[field]?.takeIf { it.isJsonPrimitive }?.let { message.addProperty(field, it.asString.replace("{base}", base)) }
        }
        base
    }

    fun shutdown() = server.shutdown()

    private inner class Routes : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@PtdServer) {
            val url = request.requestUrl!!
            val s = url.pathSegments
            val route = "${request.method} ${url.encodedPath}"
            fun on(pattern: String) = Regex(pattern).matches(route)
            val tracking = "/v1/user/trainer/[^/]+/client/[^/]+/resultsTracking"
            val itemPath = "${tracking}Item/[^/]+/"
            try {
                when {
                    on("POST /v1/user/login") -> null
                    // Media urls are fetched by image and video loaders, which send no token.
                    on("GET /media/[^/]+") -> served(s[1])
                    !Regex("Bearer \\S+").matches(request.getHeader("Authorization").orEmpty()) -> fail(401, "Not authorised")
                    on("GET /v1/user/profile") -> reply(user)
                    on("GET /v1/user/messengerChannels") -> reply(mapOf("channels" to channels))
                    on("(GET|POST) /v1/user/messengerChannel/[^/]+/[^/]+") -> chat(s[3], "${request.method} ${s[4]}", request)
                    on("GET $tracking") -> if (s[3] == trainer && s[5] == client) {
                        reply(mapOf("items" to items.values.map { it.deepCopy().apply { remove("records") } }))
                    } else null
                    on("GET ${itemPath}editRecord/") -> item(s)?.let { reply(it) }
                    on("POST ${itemPath}addRecord") -> item(s)?.let { addRecord(it, record(request)) }
                    on("POST ${itemPath}editRecord") -> item(s)?.let { editRecord(it, record(request)) }
                    on("DELETE ${itemPath}deleteRecord") -> item(s)?.let { deleteRecord(it, url) }
                    else -> null
                } ?: fail(404, "not found")
            } catch (e: Exception) {
                fail(400, "Bad request: ${e.message}")
            }
        }
    }

    private fun chat(id: String, action: String, request: RecordedRequest): MockResponse? {
        val channel = channels.map { it.asJsonObject }.find { it["id"].asString == id } ?: return null
        val history = messages.getOrPut(id) { mutableListOf() }
        return when (action) {
            "GET history" -> reply(mapOf("messages" to history))
            "POST sendMessage" -> sendMessage(channel, history, form(request))
            "POST uploadMedia" -> uploadMedia(channel, history, parts(request))
            "POST transcribe" -> transcribe(history, form(request))
            else -> null
        }
    }

    private fun sendMessage(channel: JsonObject, history: MutableList<JsonObject>, form: Map<String, String>): MockResponse {
        val key = form["message_key"]
        val text = form["text"]
        if (key == null || text == null) return fail(400, "message_key and text are required")
        ownMessage(channel, history, key).addProperty("text", text)
        return reply(mapOf("key" to key))
    }

    private fun uploadMedia(channel: JsonObject, history: MutableList<JsonObject>, parts: Map<String, ByteArray>): MockResponse {
        val key = parts["message_key"]?.decodeToString()
        val kind = parts["media_type"]?.decodeToString()
        val file = parts["send_message_file_upload"]
        if (key == null || file == null) return fail(400, "message_key and send_message_file_upload are required")
        val (field, _) = kinds[kind] ?: return fail(400, "Unknown media_type $kind")
        media[key] = kind!! to file
        val message = ownMessage(channel, history, key)
        message.addProperty(field, "${base}media/$key")
        if (kind == "audio") message.addProperty("media_duration", maxOf(1, file.size / 16000).toString())
        return reply(mapOf("key" to key))
    }

    /** No speech recognition here: the transcript describes the stored recording. */
    private fun transcribe(history: List<JsonObject>, form: Map<String, String>): MockResponse {
        val key = form["message_key"] ?: return fail(400, "message_key is required")
        val message = history.find { it["key"].asString == key }
        val audio = media[key]?.takeIf { it.first == "audio" }
        if (message == null || audio == null) return fail(422, "No audio to transcribe for this message")
        val transcript = "Voice message of ${audio.second.size} bytes"
        message.addProperty("text", transcript)
        return reply(mapOf("transcript" to transcript))
    }

    /** The message with this key, added as the user's new message when the channel doesn't have it yet. */
    private fun ownMessage(channel: JsonObject, history: MutableList<JsonObject>, key: String) =
        history.find { it["key"].asString == key } ?: JsonObject().apply {
            addProperty("key", key)
            addProperty("text", null as String?)
            addProperty("createdAt", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
            addProperty("sender", user["id"].asString)
            addProperty("senderName", user["name"].asString)
            addProperty("isGroup", channel["isGroup"]?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false)
            add("seenBy", JsonArray().apply { add(user["id"].asString) })
            history.add(this)
        }

    /** The item of a .../trainer/{t}/client/{c}/resultsTrackingItem/{item}/... path, if it is the seeded client's. */
    private fun item(s: List<String>) = items[s[7]]?.takeIf { s[3] == trainer && s[5] == client }

    private fun addRecord(item: JsonObject, record: JsonObject): MockResponse {
        item.getAsJsonArray("records").add(record)
        return reply(mapOf("success" to true))
    }

    private fun editRecord(item: JsonObject, record: JsonObject): MockResponse? {
        val index = indexOf(item, record["date"].asString, record["set_number"].asString) ?: return null
        item.getAsJsonArray("records").set(index, record)
        return reply(mapOf("success" to true))
    }

    private fun deleteRecord(item: JsonObject, url: HttpUrl): MockResponse? {
        val index = indexOf(item, url.queryParameter("date"), url.queryParameter("set_number")) ?: return null
        item.getAsJsonArray("records").remove(index)
        return reply(mapOf("success" to true))
    }

    /** The position of the record of this day and set (set numbers compared as text). */
    private fun indexOf(item: JsonObject, date: String?, set: String?) = item.getAsJsonArray("records")
        .indexOfFirst { it.asJsonObject["date"].asString == date && it.asJsonObject["set_number"].asString == set }
        .takeIf { it >= 0 }

    /** A posted results record; one without its date or set number is refused. */
    private fun record(request: RecordedRequest) = JsonParser.parseString(request.body.clone().readUtf8()).asJsonObject
        .also { require(it.has("date") && it.has("set_number")) { "date and set_number are required" } }

    private fun form(request: RecordedRequest) = request.body.clone().readUtf8().split("&").filter { "=" in it }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    /** The parts of a multipart body by name, read with the boundary its Content-Type gives. */
    private fun parts(request: RecordedRequest): Map<String, ByteArray> {
        val boundary = request.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary") ?: return mapOf()
        return MultipartReader(request.body.clone(), boundary).use { reader ->
            generateSequence { reader.nextPart() }.associate { part ->
                val name = Regex("\\bname=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())
                name?.groupValues?.get(1).orEmpty() to part.body.readByteArray()
            }
        }
    }

    private fun served(key: String) = media[key]?.let { (kind, bytes) ->
        MockResponse().setHeader("Content-Type", kinds.getValue(kind).second).setBody(Buffer().write(bytes))
    }

    private fun reply(body: Any, code: Int = 200) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun fail(code: Int, message: String) = reply(mapOf("error" to message), code)
}
