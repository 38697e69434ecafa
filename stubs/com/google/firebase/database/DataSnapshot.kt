// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database SDK); not the
// real library. An immutable view of the in-memory data at a location (or of a query's result).
package com.google.firebase.database

import java.util.TreeMap

class DataSnapshot internal constructor(
    private val reference: DatabaseReference,
    private val node: Any?,
    private val spec: QuerySpec
) {

    /** The last part of the location's path; null at the root. */
    val key: String?
        get() = reference.key

    /** The reference to this snapshot's location. */
    val ref: DatabaseReference
        get() = reference

    /**
     * The data as plain values: Map<String, Any?> for objects (key order), List for array-like
     * nodes, String / Long / Double / Boolean for leaves, null when nothing is stored here.
     */
    val value: Any?
        get() = ValueMapper.toPlain(node)

    /** The data converted to [valueType]: a leaf type, Map / List, or a class with a no-arg constructor. */
    fun <T> getValue(valueType: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return ValueMapper.convert(node, valueType) as T?
    }

    fun exists(): Boolean = node != null

    /** The snapshot at a relative path ("a/b"); it exists() only if data is stored there. */
    fun child(path: String): DataSnapshot {
        val keys = LocalDatabase.parsePath(path)
        return DataSnapshot(reference.child(path), LocalDatabase.nodeAt(node, keys), QuerySpec.DEFAULT)
    }

    /** The direct children, in key order (or in the query's orderByChild order). */
    val children: Iterable<DataSnapshot>
        @JvmName("childrenIterable") get() = childSnapshots()

    /** Same as [children]; the app calls both spellings. */
    fun getChildren(): Iterable<DataSnapshot> = childSnapshots()

    private fun childSnapshots(): List<DataSnapshot> {
        if (node !is TreeMap<*, *>) return emptyList()
        @Suppress("UNCHECKED_CAST")
        val map = node as TreeMap<String, Any>
        var entries = map.entries.toList()
        val orderPath = spec.orderByChild
        if (orderPath != null) {
            entries = entries.sortedWith { a, b ->
                val byValue = LocalDatabase.compareValues(
                    LocalDatabase.nodeAt(a.value, orderPath), LocalDatabase.nodeAt(b.value, orderPath)
                )
                if (byValue != 0) byValue else LocalDatabase.KEY_ORDER.compare(a.key, b.key)
            }
        }
        return entries.map { DataSnapshot(reference.child(it.key), it.value, QuerySpec.DEFAULT) }
    }

    override fun toString(): String = "DataSnapshot { key = $key, value = $value }"
}
