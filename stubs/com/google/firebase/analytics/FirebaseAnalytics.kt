// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Google Analytics for Firebase SDK);
// not the real library. Logged events are kept in memory (per FirebaseApp) and sent nowhere.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.FirebaseApp

class FirebaseAnalytics private constructor() {

    private val events = ArrayList<Pair<String, Bundle?>>()

    /** Records the event [name] with its parameters. */
    fun logEvent(name: String, params: Bundle?) {
        synchronized(events) { events.add(name to params?.let { Bundle(it) }) }
    }

    companion object {
        /** The analytics instance of the application's FirebaseApp. */
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics {
            val app = FirebaseApp.initializeApp(context.applicationContext ?: context) ?: FirebaseApp.getInstance()
            return app.service(FirebaseAnalytics::class.java) { FirebaseAnalytics() }
        }
    }
}
