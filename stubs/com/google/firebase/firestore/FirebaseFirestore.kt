// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore SDK); not the real
// library. One in-memory document store per FirebaseApp (so per application); nothing is sent.
package com.google.firebase.firestore

import com.google.firebase.FirebaseApp

class FirebaseFirestore private constructor() {

    /** documents by "collection/documentId" path; each document is a map of fields. */
    internal val documents = LinkedHashMap<String, Map<String, Any?>>()

    /** The collection at [collectionPath] ("users"). */
    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(this, collectionPath.trim('/'))

    companion object {
        /** The Firestore of the default FirebaseApp. */
        @JvmStatic
        fun getInstance(): FirebaseFirestore =
            FirebaseApp.getInstance().service(FirebaseFirestore::class.java) { FirebaseFirestore() }

        /** Firestore number form: integers as Long, other numbers as Double; maps/lists copied. */
        internal fun normalize(value: Any?): Any? = when (value) {
            is Int, is Short, is Byte -> (value as Number).toLong()
            is Float -> value.toString().toDouble()
            is Map<*, *> -> LinkedHashMap<String, Any?>().also { m ->
                for ((k, v) in value) m[k.toString()] = normalize(v)
            }
            is Collection<*> -> value.map { normalize(it) }
            else -> value
        }
    }
}
