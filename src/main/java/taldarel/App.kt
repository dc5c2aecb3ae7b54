/*
 * Stores the application context in appContext at onCreate; it is lateinit, so reading it earlier
 * throws.
 */
package taldarel

import android.app.Application
import android.content.Context

class App : Application() {

    companion object {
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }
}
