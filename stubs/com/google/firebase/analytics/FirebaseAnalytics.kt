// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Google Analytics for Firebase SDK);
// not the real library. Logged events are sent nowhere.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.FirebaseApp

class FirebaseAnalytics private constructor() {

    /** Logs the event [name] with its parameters (nowhere). */
    fun logEvent(name: String, params: Bundle?) {
    }

    companion object {
        /** The analytics instance of the application's FirebaseApp. */
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics {
            val app = FirebaseApp.initializeApp(context.applicationContext ?: context)!!
            return app.service(FirebaseAnalytics::class.java) { FirebaseAnalytics() }
        }
    }
}
