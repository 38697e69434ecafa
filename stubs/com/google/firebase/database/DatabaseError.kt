// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database SDK); not the
// real library. The in-memory database never cancels a listener, so this is only ever handed to
// ValueEventListener.onCancelled by code that builds one itself; it exists for the app's overrides.
package com.google.firebase.database

class DatabaseError internal constructor(private val errorMessage: String) {

    /** The error as an exception, e.g. for logging or rethrowing. */
    fun toException(): DatabaseException = DatabaseException("Firebase Database error: $errorMessage")
}
