// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore SDK); not the real
// library. A document of the in-memory store; writes succeed at once (Task listeners still run on
// the main thread), update() of a missing document fails like the real one (NOT_FOUND).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val path: String
) {

    /** Replaces the document's fields with [data] (a Map<String, *>). */
    fun set(data: Any): Task<Void> {
        @Suppress("UNCHECKED_CAST")
        val fields = LinkedHashMap(data as Map<String, Any?>)
        synchronized(firestore) { firestore.documents[path] = fields }
        return Tasks.forResult(null)
    }

    /** Changes the given fields of an existing document; fails if the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> {
        synchronized(firestore) {
            val current = firestore.documents[path]
                ?: return Tasks.forException(
                    IllegalStateException("NOT_FOUND: No document to update: $path")
                )
            val merged = LinkedHashMap(current)
            merged.putAll(data)
            firestore.documents[path] = merged
        }
        return Tasks.forResult(null)
    }

    /** Reads the document (completes at once; listeners run on the main thread). */
    fun get(): Task<DocumentSnapshot> {
        val fields = synchronized(firestore) { firestore.documents[path] }
        return Tasks.forResult(DocumentSnapshot(fields))
    }
}
