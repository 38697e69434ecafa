// Stand-in for com.google.firebase.FirebaseApp (Firebase core SDK), written for this project's
// offline build. It is NOT the real library: it only keeps the application context and a per-app
// bag of service instances, so that a new application (e.g. each Robolectric test) gets fresh
// in-memory Database / Auth / Storage / Firestore / Messaging / Analytics state.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(private val context: Context) {

    /** The application context this app was initialized with. */
    val applicationContext: Context
        get() = context

    private val services = HashMap<Class<*>, Any>()

    /** One instance of [type] per FirebaseApp, created on first use. */
    @Suppress("UNCHECKED_CAST")
    internal fun <T : Any> service(type: Class<T>, create: () -> T): T = synchronized(services) {
        services.getOrPut(type) { create() } as T
    }

    companion object {
        @Volatile
        private var defaultApp: FirebaseApp? = null

        /**
         * Makes the default app for [context]'s application. If a default app already exists for
         * that same application it is returned; a different application replaces it (fresh state).
         */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? = synchronized(this) {
            val appContext = context.applicationContext ?: context
            val current = defaultApp
            if (current != null && current.context === appContext) return current
            FirebaseApp(appContext).also { defaultApp = it }
        }

        /**
         * The default app. If none was made yet (or it belongs to an application that is no
         * longer the running one, e.g. a previous Robolectric test), one is made for the running
         * application.
         */
        @JvmStatic
        fun getInstance(): FirebaseApp = synchronized(this) {
            val running = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication")
                .invoke(null) as Context
            val current = defaultApp
            if (current != null && current.context === running) current else initializeApp(running)!!
        }
    }
}
