// Stand-in for com.google.firebase.firestore.CollectionReference (Cloud Firestore SDK); not the
// real library. A collection of the in-memory document store.
package com.google.firebase.firestore

class CollectionReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val path: String
) {
    /** The document [documentPath] of this collection. */
    fun document(documentPath: String): DocumentReference =
        DocumentReference(firestore, path + "/" + documentPath.trim('/'))
}
