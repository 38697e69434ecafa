// Part of the stand-in for the Firebase Realtime Database SDK (com.google.firebase.database); not the
// real library. The in-memory JSON tree behind FirebaseDatabase, its value listeners, and the
// conversion of app values (maps, numbers, plain objects) to and from the stored form.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/** A stored node: null (absent), a leaf (String, Long, Double, Boolean) or an immutable Node. */
internal typealias Node = TreeMap<String, Any>

/** What a Query selects: ordering (key / child path / none) and an optional equalTo filter. */
internal data class QuerySpec(
    val orderByKey: Boolean = false,
    val orderByChild: List<String>? = null,
    val hasEqualTo: Boolean = false,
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

    fun read(path: List<String>, spec: QuerySpec): Any? = synchronized(lock) { select(root, path, spec) }

    private fun select(tree: Any?, path: List<String>, spec: QuerySpec): Any? {
        val node = nodeAt(tree, path)
        if (!spec.hasEqualTo) return node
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
            reg.listener.onDataChange(DataSnapshot(refFor(reg), data, reg.spec))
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

        /** Firebase value order for orderByChild: null, false, true, numbers, strings, objects. */
        fun compareValues(a: Any?, b: Any?): Int {
            val ra = rank(a)
            val rb = rank(b)
            if (ra != rb) return ra.compareTo(rb)
            return when (ra) {
                3 -> (a as Number).toDouble().compareTo((b as Number).toDouble())
                4 -> (a as String).compareTo(b as String)
                else -> 0
            }
        }

        private fun rank(v: Any?): Int = when (v) {
            null -> 0
            false -> 1
            true -> 2
            is Number -> 3
            is String -> 4
            else -> 5
        }

        fun nodeAt(node: Any?, path: List<String>): Any? {
            var cur = node
            for (key in path) {
                cur = (cur as? TreeMap<*, *>)?.get(key) ?: return null
            }
            return cur
        }

        private const val FORBIDDEN_IN_PATH = ".#$[]"

        /** Splits a child path ("a/b/c") into keys, rejecting characters Firebase does not allow. */
        fun parsePath(path: String): List<String> {
            for (c in path) {
                if (c in FORBIDDEN_IN_PATH || c.code < 0x20 || c.code == 0x7f) {
                    throw DatabaseException(
                        "Invalid Firebase Database path: $path. Firebase Database paths must not " +
                            "contain '.', '#', '$', '[', or ']'"
                    )
                }
            }
            return path.split('/').filter { it.isNotEmpty() }
        }

        fun validateKey(key: String) {
            if (key.isEmpty() || key.any { it in FORBIDDEN_IN_PATH || it == '/' || it.code < 0x20 || it.code == 0x7f }) {
                throw DatabaseException(
                    "Invalid key: $key. Keys must not contain '/', '.', '#', '$', '[', or ']'"
                )
            }
        }
    }
}

/** Converts app values to the stored form and back (maps, leaves, lists, plain objects). */
internal object ValueMapper {

    // ------------------------------------------------------------ app value -> stored node

    fun toStored(value: Any?): Any? = when (value) {
        null -> null
        is String -> value
        is Boolean -> value
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Float -> number(value.toString().toDouble())
        is Number -> number(value.toDouble())
        is Char -> value.toString()
        is Enum<*> -> value.name
        is Map<*, *> -> node(value.entries.map { (k, v) ->
            if (k !is String) throw DatabaseException("Maps with non-string keys are not supported")
            k to v
        })
        is Collection<*> -> node(value.mapIndexed { i, v -> i.toString() to v })
        is Array<*> -> throw DatabaseException("Serializing Arrays is not supported, please use Lists instead")
        else -> node(beanProperties(value))
    }

    private fun number(d: Double): Any =
        if (!d.isNaN() && !d.isInfinite() && d == Math.rint(d) && d >= Long.MIN_VALUE.toDouble() &&
            d <= Long.MAX_VALUE.toDouble()
        ) d.toLong() else d

    private fun node(entries: List<Pair<String, Any?>>): Node? {
        val out = Node(LocalDatabase.KEY_ORDER)
        for ((k, v) in entries) {
            LocalDatabase.validateKey(k)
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
            out[propertyName(m.name)] = try {
                m.invoke(obj)
            } catch (e: Exception) {
                throw DatabaseException("Could not read property ${m.name} of ${cls.name}", e)
            }
        }
        for (f in cls.fields) {
            if (Modifier.isStatic(f.modifiers) || Modifier.isTransient(f.modifiers)) continue
            out.getOrPut(f.name) { f.get(obj) }
        }
        return out.entries.map { it.key to it.value }
    }

    private fun isGetter(m: Method): Boolean {
        if (Modifier.isStatic(m.modifiers) || m.parameterTypes.isNotEmpty() || m.isBridge || m.isSynthetic) return false
        if (m.declaringClass == Any::class.java || m.returnType == Void.TYPE) return false
        val n = m.name
        return (n.startsWith("get") && n.length > 3) ||
            (n.startsWith("is") && n.length > 2 &&
                (m.returnType == java.lang.Boolean.TYPE || m.returnType == java.lang.Boolean::class.java))
    }

    /** getFooBar / isFooBar / setFooBar -> fooBar (leading capitals lower-cased: getURL -> url). */
    private fun propertyName(methodName: String): String {
        val bare = when {
            methodName.startsWith("get") || methodName.startsWith("set") -> methodName.substring(3)
            methodName.startsWith("is") -> methodName.substring(2)
            else -> methodName
        }
        val chars = bare.toCharArray()
        var i = 0
        while (i < chars.size && Character.isUpperCase(chars[i])) {
            chars[i] = Character.toLowerCase(chars[i])
            i++
        }
        return String(chars)
    }

    // ------------------------------------------------------------ stored node -> app value

    /** The stored node as plain Java values: Map<String, Any?> (key order) / List / leaf. */
    fun toPlain(node: Any?): Any? {
        if (node !is TreeMap<*, *>) return node
        @Suppress("UNCHECKED_CAST")
        val map = node as Node
        asListIndices(map)?.let { size ->
            val list = ArrayList<Any?>(size)
            for (i in 0 until size) list.add(toPlain(map[i.toString()]))
            return list
        }
        val out = LinkedHashMap<String, Any?>()
        for ((k, v) in map) out[k] = toPlain(v)
        return out
    }

    /** Like Firebase: children keyed 0..n with at least half of the slots filled read back as a List. */
    private fun asListIndices(map: Node): Int? {
        var max = -1
        for (k in map.keys) {
            if (k.isEmpty() || k.length > 9 || !k.all { it in '0'..'9' } || (k.length > 1 && k[0] == '0')) return null
            max = maxOf(max, k.toInt())
        }
        return if (max >= 0 && max < 2 * map.size) max + 1 else null
    }

    fun convert(node: Any?, type: Type): Any? {
        if (node == null) return null
        val raw = rawClass(type)
        return when {
            raw == Any::class.java -> toPlain(node)
            raw == String::class.java -> when (node) {
                is String -> node
                is TreeMap<*, *> -> fail(node, raw)
                else -> node.toString()
            }
            raw == java.lang.Boolean::class.java || raw == java.lang.Boolean.TYPE -> when {
                node is Boolean -> node
                node is String && (node == "true" || node == "false") -> node == "true"
                else -> fail(node, raw)
            }
            isNumberType(raw) -> toNumber(node, raw)
            Map::class.java.isAssignableFrom(raw) -> {
                if (node !is TreeMap<*, *>) fail(node, raw)
                val valueType = typeArgument(type, 1)
                val out = LinkedHashMap<String, Any?>()
                @Suppress("UNCHECKED_CAST")
                for ((k, v) in node as Node) out[k] = convert(v, valueType)
                out
            }
            Collection::class.java.isAssignableFrom(raw) -> {
                if (node !is TreeMap<*, *>) fail(node, raw)
                @Suppress("UNCHECKED_CAST")
                val map = node as Node
                val size = asListIndices(map)
                val items: List<Any?> =
                    if (size != null) (0 until size).map { map[it.toString()] } else map.values.toList()
                val elemType = typeArgument(type, 0)
                val converted = items.map { convert(it, elemType) }
                if (Set::class.java.isAssignableFrom(raw)) LinkedHashSet(converted) else ArrayList(converted)
            }
            raw.isEnum -> {
                @Suppress("UNCHECKED_CAST")
                (raw.enumConstants as Array<Enum<*>>).firstOrNull { it.name == node.toString() } ?: fail(node, raw)
            }
            raw.isArray -> throw DatabaseException("Converting to Arrays is not supported, please use Lists instead")
            else -> {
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

    private fun isNumberType(c: Class<*>): Boolean = c in NUMBER_TYPES

    private val NUMBER_TYPES = setOf<Class<*>>(
        java.lang.Long::class.java, java.lang.Long.TYPE,
        java.lang.Integer::class.java, java.lang.Integer.TYPE,
        java.lang.Double::class.java, java.lang.Double.TYPE,
        java.lang.Float::class.java, java.lang.Float.TYPE,
        java.lang.Short::class.java, java.lang.Short.TYPE,
        java.lang.Byte::class.java, java.lang.Byte.TYPE,
        Number::class.java
    )

    private fun toNumber(node: Any, target: Class<*>): Any {
        val n: Number = when (node) {
            is Number -> node
            is String -> node.trim().let { s -> s.toLongOrNull() ?: s.toDoubleOrNull() } ?: fail(node, target)
            else -> fail(node, target)
        }
        return when (target) {
            java.lang.Long::class.java, java.lang.Long.TYPE -> n.toLong()
            java.lang.Integer::class.java, java.lang.Integer.TYPE -> n.toInt()
            java.lang.Double::class.java, java.lang.Double.TYPE -> n.toDouble()
            java.lang.Float::class.java, java.lang.Float.TYPE -> n.toFloat()
            java.lang.Short::class.java, java.lang.Short.TYPE -> n.toShort()
            java.lang.Byte::class.java, java.lang.Byte.TYPE -> n.toByte()
            else -> n
        }
    }

    private fun rawClass(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> rawClass(type.rawType)
        is WildcardType -> rawClass(type.upperBounds.firstOrNull() ?: Any::class.java)
        else -> Any::class.java
    }

    private fun typeArgument(type: Type, index: Int): Type =
        (type as? ParameterizedType)?.actualTypeArguments?.getOrNull(index) ?: Any::class.java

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
        if (cls.isInterface || Modifier.isAbstract(cls.modifiers) || cls.isPrimitive) {
            throw DatabaseException("Can't convert object of type java.util.HashMap to type ${cls.name}")
        }
        val obj = newInstance(cls)
        val info = beanInfo(cls)
        for ((key, value) in node) {
            val setter = info.setters[key]
            val field = info.fields[key]
            when {
                setter != null -> setWithSetter(obj, setter, value)
                field != null -> setField(obj, field, value)
                else -> {
                    // Same property spelled with other capitals (e.g. "isseen" vs setIsSeen).
                    val s = info.setters.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value
                    val f = info.fields.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value
                    when {
                        s != null -> setWithSetter(obj, s, value)
                        f != null -> setField(obj, f, value)
                    }
                }
            }
        }
        return obj
    }

    private fun setWithSetter(obj: Any, setter: Method, value: Any) {
        val converted = convert(value, setter.genericParameterTypes[0])
        if (converted == null && setter.parameterTypes[0].isPrimitive) return
        try {
            setter.invoke(obj, converted)
        } catch (e: Exception) {
            throw DatabaseException("Could not set ${setter.name} on ${obj.javaClass.name}", e)
        }
    }

    private fun setField(obj: Any, field: Field, value: Any) {
        val converted = convert(value, field.genericType)
        if (converted == null && field.type.isPrimitive) return
        field.set(obj, converted)
    }

    private fun newInstance(cls: Class<*>): Any {
        val ctor = try {
            cls.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            null
        }
        if (ctor != null) {
            ctor.isAccessible = true
            return ctor.newInstance()
        }
        // No no-argument constructor: make an empty instance and fill its fields.
        return try {
            val unsafeClass = Class.forName("sun.misc.Unsafe")
            val theUnsafe = unsafeClass.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
            unsafeClass.getMethod("allocateInstance", Class::class.java).invoke(theUnsafe, cls)
        } catch (e: Exception) {
            throw DatabaseException(
                "Class ${cls.name} does not define a no-argument constructor.", e
            )
        }
    }
}
