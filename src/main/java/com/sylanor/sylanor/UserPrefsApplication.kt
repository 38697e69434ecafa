/*
 * Creates one app-wide Prefs instance at startup for other code to read.
 */
package com.sylanor.sylanor

import android.app.Application

class UserPrefsApplication : Application() {
    companion object{
        lateinit var prefs : Prefs
    }
    override fun onCreate() {
        super.onCreate()
        // Assigned before any activity starts, so readers of prefs must not run before this
        // Application's onCreate.
        prefs = Prefs(applicationContext)
    }
}
