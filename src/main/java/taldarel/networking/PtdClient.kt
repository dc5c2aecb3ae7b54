/*
 * Builds and caches the API client, and adds a helper that delivers a call's outcome on the main
 * thread. Every read of api checks the stored base URL and rebuilds Retrofit only when the URL
 * differs from the cached one, so a changed UserPreferences.baseUrl takes effect on the next read.
 * Each request passes through the interceptor, which reads the token from preferences at send
 * time, so a new token applies without a rebuild. fetch turns a reply into a Result and posts it
 * to the main looper.
 */
package taldarel.networking

import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import taldarel.store.UserPreferences

/** The one place that builds the app's Retrofit client, for the base URL that UserPreferences holds. */
object PtdClient {

    /**
     * Holds the base URL the cached API was built for, paired with that API. It is null until api
     * is first read.
     */
    private var built: Pair<String, PtdAPI>? = null

    /**
     * Adds the stored token to every call. A call marked No-Auth (login) goes without it, and the
     * marker itself is not sent.
     */
    private val authInterceptor = Interceptor { chain ->
        val request = chain.request().newBuilder()
        // The check reads the original request. The builder is a copy, so removing the marker
        // there keeps it out of what is sent.
        if (chain.request().header("No-Auth") != null) {
            request.removeHeader("No-Auth")
        } else {
            // When no token is stored, the request goes out without an Authorization header.
            UserPreferences().token?.let { request.header("Authorization", "Bearer $it") }
        }
        chain.proceed(request.build())
    }

    val api: PtdAPI
        get() {
            val baseUrl = UserPreferences().baseUrl
            // Reading api twice with the same URL builds only once. After baseUrl is pointed at
            // another server, the next read builds again.
            built?.let { if (it.first == baseUrl) return it.second }
            // Reply dates are read and written as yyyy-MM-dd HH:mm:ss. Retrofit requires the base
            // URL to end in a slash, so the stored URL must end in one.
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OkHttpClient.Builder().addInterceptor(authInterceptor).build())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()))
                .build()
            // The cache holds one entry that is replaced each time, so switching back and forth
            // between two URLs rebuilds every time.
            return retrofit.create(PtdAPI::class.java).also { built = baseUrl to it }
        }
}

/** Runs the call off the main thread and hands its parsed reply, or why it failed, to the main thread. */
fun <T> Call<T>.fetch(callback: (Result<T>) -> Unit) = enqueue(object : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        val body = response.body()
        // Any non-2xx reply, and also a 2xx reply with a null body, becomes a failure carrying an
        // HttpException built from the response.
        val result = if (response.isSuccessful && body != null) Result.success(body) else Result.failure(HttpException(response))
        // The callback always runs on the main looper, posted to run after this method returns.
        Handler(Looper.getMainLooper()).post { callback(result) }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        // Network and conversion errors reach the callback unchanged, also on the main looper.
        Handler(Looper.getMainLooper()).post { callback(Result.failure(t)) }
    }
})
