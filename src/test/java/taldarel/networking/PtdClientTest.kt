/*
 * Checks the Retrofit API that PtdClient exposes against a MockWebServer. Each test executes one
 * call, queues a canned JSON reply and inspects the RecordedRequest for method, path, query,
 * headers and body. Before each test the server starts and UserPreferences is given its URL and a
 * token, which the calls are expected to pick up. api is read through a getter each time rather
 * than kept in a field.
 */
package taldarel.networking

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.MultipartReader
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import taldarel.model.UserType
import taldarel.store.UserPreferences

@RunWith(RobolectricTestRunner::class)
class PtdClientTest {

    private val server = MockWebServer()
    private val api get() = PtdClient.api

    @Before
    fun start() {
        server.start()
        // This must run before any call: the token t0k is expected back as Bearer t0k, and the
        // base URL ends in a slash.
        UserPreferences().apply { baseUrl = server.url("/").toString(); token = "t0k" }
    }

    @After
    fun stop() = server.shutdown()

    /** Executes the call against a reply of this JSON and returns its parsed body and the request sent. */
    private fun <T> Call<T>.send(json: String = "{}"): Pair<T?, RecordedRequest> {
        // One reply is queued per call, and execute runs synchronously, so takeRequest returns
        // exactly the request this call sent.
        server.enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody(json))
        return execute().body() to server.takeRequest()
    }

    private fun text(s: String) = s.toRequestBody("text/plain".toMediaType())

    // Every call carries the stored token but login, which carries neither it nor its No-Auth marker
    @Test
    fun tokenGoesOnEveryCallButLogin() {
        val (user, profile) = api.getUserProfile().send("""{"id":"7","name":"Dana","avatar":null,"user_type":"client"}""")
        assertEquals("Bearer t0k", profile.getHeader("Authorization"))
        assertEquals(Triple("7", "Dana", UserType.client), Triple(user!!.getId(), user.getName(), user.user_type))
        // Login is form-encoded, so the @ goes out as %40.
        val (token, login) = api.login("d@x.io", "pw", "b").send("""{"token":"new"}""")
        assertEquals("POST /v1/user/login", "${login.method} ${login.path}")
        assertEquals("email=d%40x.io&password=pw&bundle=b", login.body.readUtf8())
        assertNull(login.getHeader("Authorization"))
        // The No-Auth marker must not reach the wire either.
        assertNull(login.getHeader("No-Auth"))
        assertEquals("new", token!!["token"])
    }

    // Multipart uploads (an edit's id in the query), a static plus a dynamic query, and a DELETE with queries go out as declared
    @Test
    fun requestsAreBuiltAsDeclared() {
        val file = MultipartBody.Part.createFormData("photo", "meal.jpg", byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType()))
        val (_, upload) = api.foodDiaryAddEntryPhoto(1, 7, "2026-12-08", text("Lunch"), text("Salad"), text("[3,4]"), file).send()
        // dataFor is not an argument, so it comes from the declaration, while date comes from the
        // argument.
        assertEquals("POST /v1/user/trainer/1/client/7/addFoodDiaryEntry?dataFor=fd&date=2026-12-08", "${upload.method} ${upload.path}")
        assertEquals("Bearer t0k", upload.getHeader("Authorization"))
        // The boundary is read from the Content-Type header so that the body can be split into its
        // parts.
        val boundary = upload.getHeader("Content-Type")!!.substringAfter("boundary=")
        val parts = MultipartReader(upload.body, boundary).use { reader ->
            generateSequence { reader.nextPart() }.map { it.headers["Content-Disposition"] to it.body.readByteArray().toList() }.toList()
        }
        assertEquals(listOf(
            "form-data; name=\"name\"" to "Lunch".toByteArray().toList(),
            "form-data; name=\"description\"" to "Salad".toByteArray().toList(),
            "form-data; name=\"food_items\"" to "[3,4]".toByteArray().toList(),
            "form-data; name=\"photo\"; filename=\"meal.jpg\"" to listOf<Byte>(1, 2, 3)), parts)

        val (_, edit) = api.calorieCounterEditEntryPhoto(1, 7, 5, "2026-12-08", text("Lunch"), text("Salad"), text("[3,4]"), file).send()
        // The edit variant sends dataFor=cc and puts its id in the query ahead of date.
        assertEquals("/v1/user/trainer/1/client/7/editFoodDiaryEntry?dataFor=cc&id=5&date=2026-12-08", edit.path)

        val (_, program) = api.getProgramForEvent(1, 7, 3, "e 5").send()
        // The space in the event id is percent-encoded as %20.
        assertEquals("GET /v1/user/trainer/1/client/7/program/3?includeResults=1&separateResultsDescriptions=1&eventId=e%205",
            "${program.method} ${program.path}")

        val (_, delete) = api.exerciseResultsDeleteRecord(1, 7, 4, "2026-12-08", 2).send()
        assertEquals("DELETE /v1/user/trainer/1/client/7/exercise/4/deleteRecord?date=2026-12-08&set_number=2",
            "${delete.method} ${delete.path}")
    }

    // A reply that only PtdAPI names keeps every field the server sent
    @Test
    fun dashboardKeepsTheRepliesFields() {
        val (dashboard, request) = api.getDashboard(1, 7, "h4sh").send("""{"streak":3,"next":{"title":"Legs"},"tips":["a"]}""")
        assertEquals("/v1/user/trainer/1/client/7/dashboard?time=h4sh", request.path)
        // The streak is expected back as 3.0, a Double, and the nested object and array keep their
        // structure.
        assertEquals(mapOf("streak" to 3.0, "next" to mapOf("title" to "Legs"), "tips" to listOf("a")), dashboard!!.toMap())
    }
}
