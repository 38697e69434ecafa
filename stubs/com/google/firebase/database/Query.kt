// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database SDK); not the real
// library. Listens to the in-memory data at a location, optionally ordered / filtered with equalTo.
package com.google.firebase.database

open class Query internal constructor(
    internal val database: FirebaseDatabase,
    internal val path: List<String>,
    internal val spec: QuerySpec
) {

    /**
     * Calls [listener] (on the main thread) with the current data, then again after every change
     * of the data this query selects, until [removeEventListener]. Returns [listener].
     */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.store.addListener(path, spec, listener, single = false)
        return listener
    }

    /** Calls [listener] once (on the main thread) with the current data. */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        database.store.addListener(path, spec, listener, single = true)
    }

    /** Stops [listener] added to this same location / query. */
    fun removeEventListener(listener: ValueEventListener) {
        database.store.removeListener(path, spec, listener)
    }

    fun orderByChild(path: String): Query =
        Query(database, this.path, spec.copy(orderByKey = false, orderByChild = LocalDatabase.parsePath(path)))

    fun orderByKey(): Query = Query(database, path, spec.copy(orderByKey = true, orderByChild = null))

    /** Keeps the children whose ordering value (key or child value) equals [value]. */
    fun equalTo(value: String?): Query = Query(database, path, spec.copy(equalTo = value))
}
