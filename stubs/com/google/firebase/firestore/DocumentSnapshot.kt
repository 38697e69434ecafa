// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore SDK); not the real
// library. The fields of a document of the in-memory store at the time it was read.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(private val fields: Map<String, Any?>?) {
    /** All fields, or null if the document does not exist. */
    val data: Map<String, Any?>?
        get() = fields?.let { LinkedHashMap(it) }

    /** One field, or null. */
    fun get(field: String): Any? = fields?.get(field)
}
