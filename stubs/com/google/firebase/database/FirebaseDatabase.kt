// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database SDK); not
// the real library. One in-memory database per FirebaseApp (so per application): nothing is sent
// anywhere and nothing survives the application.
package com.google.firebase.database

import com.google.firebase.FirebaseApp

class FirebaseDatabase private constructor() {

    internal val store = LocalDatabase().also { s -> s.refFactory = { path -> DatabaseReference(this, path) } }

    /** The root of the database. */
    val reference: DatabaseReference
        @JvmName("rootReference") get() = getReference()

    /** The root of the database (same as [reference]; the app calls both spellings). */
    fun getReference(): DatabaseReference = DatabaseReference(this, emptyList())

    /** The location at [path] ("Users/uid"). */
    fun getReference(path: String): DatabaseReference = getReference().child(path)

    companion object {
        /** The database of the default FirebaseApp. */
        @JvmStatic
        fun getInstance(): FirebaseDatabase =
            FirebaseApp.getInstance().service(FirebaseDatabase::class.java) { FirebaseDatabase() }
    }
}
