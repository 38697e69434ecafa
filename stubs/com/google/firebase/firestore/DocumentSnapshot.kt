// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore SDK); not the real
// library. The fields of a document of the in-memory store at the time it was read.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(
    private val documentId: String,
    private val fields: Map<String, Any?>?
) {
    /** The document's id (last part of its path). */
    val id: String
        get() = documentId

    fun exists(): Boolean = fields != null

    /** All fields (integers as Long), or null if the document does not exist. */
    val data: Map<String, Any?>?
        get() = fields?.let { LinkedHashMap(it) }

    /** One field, or null. */
    fun get(field: String): Any? = fields?.get(field)
}
