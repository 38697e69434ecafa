// Part of the stand-in for the Firebase Realtime Database SDK (com.google.firebase.database); not the
// real library. The in-memory JSON tree behind FirebaseDatabase, its value listeners, and the
// conversion of app values (maps, numbers, plain objects) to and from the stored form.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/** A stored node: null (absent), a leaf (String, Long, Double, Boolean) or an immutable Node. */
internal typealias Node = TreeMap<String, Any>

/** What a Query selects: the children whose key / child value equals equalTo, or everything. */
internal data class QuerySpec(
    val orderByKey: Boolean = false,
    val orderByChild: List<String>? = null,
    val equalTo: String? = null
) {
    companion object {
        val DEFAULT = QuerySpec()
    }
}

internal class LocalDatabase {

    private class Registration(
        val path: List<String>,
        val spec: QuerySpec,
        val listener: ValueEventListener,
        val single: Boolean,
        var last: Any?
    ) {
        @Volatile
        var active = true
    }

    private val lock = Any()

    /** The whole tree. Nodes are never mutated once stored (copy on write), so snapshots keep them. */
    private var root: Any? = null

    private val registrations = ArrayList<Registration>()

    // ---------------------------------------------------------------- reads

    private fun select(tree: Any?, path: List<String>, spec: QuerySpec): Any? {
        val node = nodeAt(tree, path)
        if (!spec.orderByKey && spec.orderByChild == null) return node
        if (node !is TreeMap<*, *>) return null
        val out = Node(KEY_ORDER)
        @Suppress("UNCHECKED_CAST")
        for ((key, child) in node as Node) {
            val compared: Any? = when {
                spec.orderByKey -> key
                spec.orderByChild != null -> nodeAt(child, spec.orderByChild)
                else -> null
            }
            if (compared is TreeMap<*, *>) continue
            // With no equalTo set, only children whose compared value is absent are kept. So
            // orderByKey() alone selects nothing, and orderByChild() alone selects only children
            // lacking that child, where Firebase returns every child in that order.
            if (compared == spec.equalTo) out[key] = child
        }
        return if (out.isEmpty()) null else out
    }

    // ---------------------------------------------------------------- writes

    /** Replaces the data at each path (null removes it) in one step, then notifies listeners. */
    fun write(changes: List<Pair<List<String>, Any?>>) {
        val events = ArrayList<Pair<Registration, Any?>>()
        synchronized(lock) {
            var tree = root
            for ((path, value) in changes) tree = setAt(tree, path, 0, value)
            root = tree
            for (reg in registrations) {
                if (!reg.active || reg.single) continue
                val now = select(tree, reg.path, reg.spec)
                if (now != reg.last) {
                    reg.last = now
                    events.add(reg to now)
                }
            }
        }
        for ((reg, data) in events) deliver(reg, data)
    }

    private fun setAt(node: Any?, path: List<String>, index: Int, value: Any?): Any? {
        if (index == path.size) return value
        @Suppress("UNCHECKED_CAST")
        val map = node as? Node
        val key = path[index]
        val newChild = setAt(map?.get(key), path, index + 1, value)
        val copy = if (map != null) Node(map) else Node(KEY_ORDER)
        if (newChild == null) copy.remove(key) else copy[key] = newChild
        return if (copy.isEmpty()) null else copy
    }

    // ---------------------------------------------------------------- listeners

    fun addListener(path: List<String>, spec: QuerySpec, listener: ValueEventListener, single: Boolean) {
        val reg: Registration
        synchronized(lock) {
            reg = Registration(path, spec, listener, single, select(root, path, spec))
            registrations.add(reg)
        }
        deliver(reg, reg.last)
    }

    fun removeListener(path: List<String>, spec: QuerySpec, listener: ValueEventListener) {
        synchronized(lock) {
            val it = registrations.iterator()
            while (it.hasNext()) {
                val reg = it.next()
                if (reg.listener === listener && reg.path == path && reg.spec == spec) {
                    reg.active = false
                    it.remove()
                }
            }
        }
    }

    private fun deliver(reg: Registration, data: Any?) {
        Handler(Looper.getMainLooper()).post {
            if (!reg.active) return@post
            if (reg.single) {
                reg.active = false
                synchronized(lock) { registrations.remove(reg) }
            }
            reg.listener.onDataChange(DataSnapshot(refFor(reg), data))
        }
    }

    /** Set by FirebaseDatabase: builds the reference a registration's snapshots point at. */
    lateinit var refFactory: (List<String>) -> DatabaseReference

    private fun refFor(reg: Registration): DatabaseReference = refFactory(reg.path)

    // ---------------------------------------------------------------- push ids

    private var lastPushTime = -1L
    private val lastRandom = IntArray(12)

    /** A new 20-character key: 8 characters of time then 12 random ones; sorts chronologically. */
    fun newPushKey(): String = synchronized(lock) {
        var now = System.currentTimeMillis()
        if (now < lastPushTime) now = lastPushTime
        if (now == lastPushTime) {
            // Same millisecond: count the random part up by one so keys stay ordered and unique.
            var i = 11
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i] = 0
                i--
            }
            if (i >= 0) lastRandom[i]++ else now++
        } else {
            for (i in 0 until 12) lastRandom[i] = Random.nextInt(64)
        }
        lastPushTime = now
        val sb = StringBuilder(20)
        val time = CharArray(8)
        var t = now
        for (i in 7 downTo 0) {
            time[i] = PUSH_CHARS[(t % 64).toInt()]
            t /= 64
        }
        sb.append(time)
        for (r in lastRandom) sb.append(PUSH_CHARS[r])
        sb.toString()
    }

    companion object {
        private const val PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"

        private val INT_KEY = Regex("0|-?[1-9][0-9]*")

        private fun intKey(key: String): Int? = if (INT_KEY.matches(key)) key.toIntOrNull() else null

        /** Firebase key order: 32-bit integer keys numerically first, then the rest as strings. */
        val KEY_ORDER: Comparator<String> = Comparator { a, b ->
            val ia = intKey(a)
            val ib = intKey(b)
            when {
                ia != null && ib != null -> ia.compareTo(ib)
                ia != null -> -1
                ib != null -> 1
                else -> a.compareTo(b)
            }
        }

        fun nodeAt(node: Any?, path: List<String>): Any? {
            var cur = node
            for (key in path) {
                cur = (cur as? TreeMap<*, *>)?.get(key) ?: return null
            }
            return cur
        }

        /** Splits a child path ("a/b/c") into keys. */
        fun parsePath(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }
    }
}

/** Converts app values to the stored form and back (maps, leaves, plain objects). */
internal object ValueMapper {

    // ------------------------------------------------------------ app value -> stored node

    fun toStored(value: Any?): Any? = when (value) {
        // A Double or a List falls to the getter branch, finds no getter and becomes null, so
        // writing one removes the data, where Firebase stores both.
        null -> null
        is String -> value
        is Boolean -> value
        is Int, is Long -> (value as Number).toLong()
        is Float -> number(value.toString().toDouble())
        is Map<*, *> -> node(value.entries.map { (k, v) -> k as String to v })
        else -> node(beanProperties(value))
    }

    private fun number(d: Double): Any =
        if (!d.isNaN() && !d.isInfinite() && d == Math.rint(d) && d >= Long.MIN_VALUE.toDouble() &&
            d <= Long.MAX_VALUE.toDouble()
        ) d.toLong() else d

    private fun node(entries: List<Pair<String, Any?>>): Node? {
        val out = Node(LocalDatabase.KEY_ORDER)
        for ((k, v) in entries) {
            val stored = toStored(v) ?: continue
            out[k] = stored
        }
        return if (out.isEmpty()) null else out
    }

    private fun beanProperties(obj: Any): List<Pair<String, Any?>> {
        val cls = obj.javaClass
        val out = LinkedHashMap<String, Any?>()
        for (m in cls.methods) {
            if (!isGetter(m)) continue
            out[propertyName(m.name)] = m.invoke(obj)
        }
        return out.entries.map { it.key to it.value }
    }

    private fun isGetter(m: Method): Boolean {
        if (Modifier.isStatic(m.modifiers) || m.parameterTypes.isNotEmpty() || m.isBridge || m.isSynthetic) return false
        if (m.declaringClass == Any::class.java || m.returnType == Void.TYPE) return false
        // Only get-prefixed methods count, so boolean is-getters and public fields without getters
        // are not written, where Firebase serializes both.
        return m.name.startsWith("get") && m.name.length > 3
    }

    /** getFooBar / setFooBar -> fooBar (leading capitals lower-cased: getURL -> url). */
    private fun propertyName(methodName: String): String {
        val chars = methodName.substring(3).toCharArray()
        var i = 0
        while (i < chars.size && Character.isUpperCase(chars[i])) {
            chars[i] = Character.toLowerCase(chars[i])
            i++
        }
        return String(chars)
    }

    // ------------------------------------------------------------ stored node -> app value

    /** The stored node as plain Java values: Map<String, Any?> (key order) / leaf. */
    fun toPlain(node: Any?): Any? {
        if (node !is TreeMap<*, *>) return node
        @Suppress("UNCHECKED_CAST")
        val map = node as Node
        val out = LinkedHashMap<String, Any?>()
        for ((k, v) in map) out[k] = toPlain(v)
        return out
    }

    fun convert(node: Any?, raw: Class<*>): Any? {
        if (node == null) return null
        return when {
            // A Long, Double or Boolean leaf read as String becomes its text here, where Firebase
            // throws.
            raw == String::class.java -> when (node) {
                is String -> node
                is TreeMap<*, *> -> fail(node, raw)
                else -> node.toString()
            }
            raw == java.lang.Boolean::class.java || raw == java.lang.Boolean.TYPE ->
                node as? Boolean ?: fail(node, raw)
            else -> {
                // Asking for Long, Int, Double or any other non-bean type where a leaf is stored
                // always throws here, where Firebase converts stored numbers.
                if (node !is TreeMap<*, *>) fail(node, raw)
                @Suppress("UNCHECKED_CAST")
                toBean(node as Node, raw)
            }
        }
    }

    private fun fail(node: Any, target: Class<*>): Nothing {
        val what = if (node is TreeMap<*, *>) "java.util.HashMap" else node.javaClass.name
        throw DatabaseException("Failed to convert value of type $what to ${target.simpleName}")
    }

    // ------------------------------------------------------------ plain objects

    private class BeanInfo(
        val setters: Map<String, Method>,
        val fields: Map<String, Field>
    )

    private val beanInfos = ConcurrentHashMap<Class<*>, BeanInfo>()

    private fun beanInfo(cls: Class<*>): BeanInfo = beanInfos.getOrPut(cls) {
        val setters = LinkedHashMap<String, Method>()
        val fields = LinkedHashMap<String, Field>()
        var c: Class<*>? = cls
        while (c != null && c != Any::class.java) {
            for (m in c.declaredMethods) {
                if (Modifier.isStatic(m.modifiers) || m.isBridge || m.isSynthetic) continue
                if (!m.name.startsWith("set") || m.name.length <= 3 || m.parameterTypes.size != 1) continue
                m.isAccessible = true
                setters.putIfAbsent(propertyName(m.name), m)
            }
            for (f in c.declaredFields) {
                if (Modifier.isStatic(f.modifiers) || Modifier.isTransient(f.modifiers) || f.isSynthetic) continue
                f.isAccessible = true
                fields.putIfAbsent(f.name, f)
            }
            c = c.superclass
        }
        BeanInfo(setters, fields)
    }

    private fun toBean(node: Node, cls: Class<*>): Any {
        val obj = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        val info = beanInfo(cls)
        for ((key, value) in node) {
            val setter = info.setters[key]
            val field = info.fields[key]
            when {
                setter != null -> setter.invoke(obj, convert(value, setter.parameterTypes[0]))
                field != null -> field.set(obj, convert(value, field.type))
            }
        }
        return obj
    }
}
