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
    }
}
