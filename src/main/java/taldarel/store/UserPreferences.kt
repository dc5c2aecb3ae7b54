/*
 * Reads and writes each setting straight from the app's private shared preferences on every
 * access, with nothing cached, so separate UserPreferences objects always agree. Writes use apply,
 * which updates memory at once and saves to disk in the background. App.appContext must already be
 * set when an instance is created.
 */
package taldarel.store

import android.content.Context
import com.google.gson.Gson
import com.taldarel.ptd.R
import taldarel.App
import taldarel.model.User

/** The signed-in user's settings, kept in the app's shared preferences. */
class UserPreferences {

    private val prefs = App.appContext.getSharedPreferences("ptd", Context.MODE_PRIVATE)

    /**
     * Setting null removes the key, so the getter then returns null.
     */
    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()

    /** The PTD server; the string resource is the default. */
    var baseUrl: String
        get() = prefs.getString("base_url", null) ?: App.appContext.getString(R.string.api_base_url)
        set(value) = prefs.edit().putString("base_url", value).apply()

    /**
     * With no user stored, the getter parses an empty JSON object, which gives an empty id and
     * name and no user type. Each read parses a new User.
     */
    var currentUser: User
        get() = Gson().fromJson(prefs.getString("current_user", null) ?: "{}", User::class.java)
        set(value) = prefs.edit().putString("current_user", Gson().toJson(value)).apply()

    /**
     * userType is null when no user is stored or when the stored type matches none of the enum's
     * names.
     */
    val userType get() = currentUser.user_type
}
