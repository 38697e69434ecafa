// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database SDK); not the
// real library. An immutable view of the in-memory data at a location (or of a query's result).
package com.google.firebase.database

import java.util.TreeMap

class DataSnapshot internal constructor(
    private val reference: DatabaseReference,
    private val node: Any?
) {

    /** The reference to this snapshot's location. */
    val ref: DatabaseReference
        get() = reference

    /**
     * The data as plain values: Map<String, Any?> for objects (key order), String / Long / Double /
     * Boolean for leaves, null when nothing is stored here.
     */
    val value: Any?
        get() = ValueMapper.toPlain(node)

    /** The data converted to [valueType]: String, Boolean, or a class with a no-arg constructor. */
    fun <T> getValue(valueType: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return ValueMapper.convert(node, valueType) as T?
    }

    fun exists(): Boolean = node != null

    /** The snapshot at a relative path ("a/b"); it exists() only if data is stored there. */
    fun child(path: String): DataSnapshot {
        val keys = LocalDatabase.parsePath(path)
        return DataSnapshot(reference.child(path), LocalDatabase.nodeAt(node, keys))
    }

    /** The direct children, in key order. */
    val children: Iterable<DataSnapshot>
        @JvmName("childrenIterable") get() = childSnapshots()

    /** Same as [children]; the app calls both spellings. */
    fun getChildren(): Iterable<DataSnapshot> = childSnapshots()

    private fun childSnapshots(): List<DataSnapshot> {
        if (node !is TreeMap<*, *>) return emptyList()
        @Suppress("UNCHECKED_CAST")
        val map = node as TreeMap<String, Any>
        return map.entries.map { DataSnapshot(reference.child(it.key), it.value) }
    }
}
