// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database SDK); not
// the real library. A location in the in-memory JSON tree; writes succeed at once and notify the
// value listeners (on the main thread) whose data changed.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class DatabaseReference internal constructor(database: FirebaseDatabase, path: List<String>) :
    Query(database, path, QuerySpec.DEFAULT) {

    /** The last part of this location's path; null for the root. */
    val key: String?
        get() = path.lastOrNull()

    /** The location at a relative path ("a/b/c"). */
    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + LocalDatabase.parsePath(pathString))

    /** A child with a new unique key that sorts after all keys pushed before it. */
    fun push(): DatabaseReference = DatabaseReference(database, path + database.store.newPushKey())

    /**
     * Replaces the data here. Accepts String, Boolean, Int / Long / Float (whole numbers are stored
     * as Long), Map<String, *>, and plain objects (stored as a map of their getter properties).
     * null removes the data.
     */
    fun setValue(value: Any?): Task<Void> {
        val stored = ValueMapper.toStored(value)
        database.store.write(listOf(path to stored))
        return done()
    }

    /** Sets several children at once; keys may be relative paths ("a/b"); null values remove. */
    fun updateChildren(update: Map<String, Any?>): Task<Void> {
        val changes = update.entries.map { (k, v) -> (path + LocalDatabase.parsePath(k)) to ValueMapper.toStored(v) }
        database.store.write(changes)
        return done()
    }

    /** Removes the data here (same as setValue(null)). */
    fun removeValue(): Task<Void> = setValue(null)

    private fun done(): Task<Void> = TaskCompletionSource<Void>().apply { setResult(null) }.task
}
