// Stand-in for com.google.firebase.database.DatabaseException (Firebase Realtime Database SDK);
// not the real library. Thrown for invalid paths/keys and values that cannot be converted.
package com.google.firebase.database

class DatabaseException internal constructor(message: String, cause: Throwable? = null) :
    RuntimeException(message, cause)
