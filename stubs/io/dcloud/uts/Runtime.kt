// Stand-in for the uni-app x runtime's io.dcloud.uts package (the host program, not served by any
// registry): only the members that the project's modules and its host example call. The real work
// is plain: a bridge that calls what was registered, JSON over org.json, an options object over a map.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

annotation class JsonNotNull

open class UTSObject

open class UTSError(message: String? = null) : Exception(message)

/** A script function handed to native code; fnJS caches the native wrapper made for it. */
open class UTSCallback(private val body: (Array<out Any?>) -> Unit) {
    var fnJS: Any? = null
    fun invoke(vararg args: Any?) = body(args)
}

object UTSBridge {
    private val modules = HashMap<String, (Number, Array<Any?>) -> Any?>()

    fun registerUTSMethod(module: String, method: (Number, Array<Any?>) -> Any?) {
        modules[module] = method
    }

    /** How app script calls a registered module: by module name, method id and arguments. */
    fun callMethod(module: String, methodId: Number, vararg args: Any?): Any? {
        val method = modules[module] ?: throw UTSError("module $module is not registered")
        return method(methodId, arrayOf(*args))
    }
}

open class UTSJSONObject(values: kotlin.collections.Map<String, Any?> = emptyMap()) {
    private val values = LinkedHashMap(values)

    operator fun get(key: String): Any? = values[key]
    fun hasOwnProperty(key: String): Boolean = values.containsKey(key)
    fun getJSON(key: String): UTSJSONObject? = values[key] as? UTSJSONObject
    fun getNumber(key: String, defaultValue: Number): Number = values[key] as? Number ?: defaultValue
    fun getString(key: String): String? = values[key] as? String
    fun getString(key: String, defaultValue: String): String = getString(key) ?: defaultValue
    fun toMap(): Map<String, Any?> = Map<String, Any?>().also { it.putAll(values) }
    override fun toString(): String = JSON.stringify(this)
}

/** A script Map: built from [key, value] pairs. */
open class Map<K, V>(entries: List<List<Any?>>? = null) : LinkedHashMap<K, V>() {
    init {
        @Suppress("UNCHECKED_CAST")
        entries?.forEach { put(it[0] as K, it[1] as V) }
    }

    fun delete(key: K): Boolean = containsKey(key).also { remove(key) }
}

class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    private var settled = false
    private var fulfilled = false
    private var value: Any? = null
    private val onFulfilled = ArrayList<(T) -> Unit>()
    private val onRejected = ArrayList<(Any?) -> Unit>()

    init {
        try {
            executor({ settle(true, it) }, { settle(false, it) })
        } catch (error: Throwable) {
            settle(false, error)
        }
    }

    private fun settle(ok: Boolean, result: Any?) {
        if (settled) return
        settled = true
        fulfilled = ok
        value = result
        flush()
    }

    @Suppress("UNCHECKED_CAST")
    private fun flush() {
        if (!settled) return
        if (fulfilled) onFulfilled.forEach { it(value as T) } else onRejected.forEach { it(value) }
        onFulfilled.clear()
        onRejected.clear()
    }

    /**
     * Adds the callback to this same promise, returns it, and runs the callback at once if the
     * promise has settled. In JavaScript, then returns a new promise, and callbacks run later as
     * microtasks.
     */
    fun then(callback: (T) -> Unit): UTSPromise<T> = also { onFulfilled += callback; flush() }

    fun `catch`(callback: (Any?) -> Unit): UTSPromise<T> = also { onRejected += callback; flush() }
}

object JSON {
    /** The parsed value as T, or null when the text is not JSON or not a T. */
    inline fun <reified T> parse(text: String): T? = try {
        fromJson(JSONTokener(text).nextValue()) as? T
    } catch (_: JSONException) {
        null
    }

    @PublishedApi
    internal fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> UTSJSONObject(value.keys().asSequence().associateWith { fromJson(value.get(it)) })
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    fun stringify(value: Any?): String = toJson(value).toString()

    private fun toJson(value: Any?): Any? = when (value) {
        is UTSJSONObject -> JSONObject().also { json -> value.toMap().forEach { (k, v) -> json.put(k, toJson(v)) } }
        is List<*> -> JSONArray().also { json -> value.forEach { json.put(toJson(it)) } }
        null -> JSONObject.NULL
        else -> value
    }
}

/** The host's side of Android: the app, its current activity, the privacy flag and activity results. */
object UTSAndroid {
    var context: Context? = null
    var activity: Activity? = null
    var privacyAgreed = false
    private val resultListeners = ArrayList<(Int, Int, Intent?) -> Unit>()
    private val permissionListeners = ArrayList<(Int, Array<String>, IntArray) -> Unit>()

    fun getAppContext(): Context? = context
    fun getUniActivity(): Activity? = activity
    fun isPrivacyAgree(): Boolean = privacyAgreed

    fun onAppActivityResult(listener: (Int, Int, Intent?) -> Unit) { resultListeners += listener }
    fun offAppActivityResult(listener: (Int, Int, Intent?) -> Unit) { resultListeners -= listener }
    fun onAppActivityRequestPermissionsResult(listener: (Int, Array<String>, IntArray) -> Unit) { permissionListeners += listener }
    fun offAppActivityRequestPermissionsResult(listener: (Int, Array<String>, IntArray) -> Unit) { permissionListeners -= listener }

    /** Called by the host activity's onActivityResult. */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        resultListeners.toList().forEach { it(requestCode, resultCode, data) }
    }

    /** Called by the host activity's onRequestPermissionsResult. */
    fun dispatchRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permissionListeners.toList().forEach { it(requestCode, permissions, grantResults) }
    }
}

object Date {
    fun now(): Number = System.currentTimeMillis()
}

object Math {
    fun floor(x: Number): Number = kotlin.math.floor(x.toDouble())
    fun random(): Number = kotlin.random.Random.nextDouble()
}

@Suppress("ClassName")
object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))
}

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

/**
 * A value with a fraction ignores radix and prints in base 10, so 2.5.toString(2) gives "2.5".
 * JavaScript's toString(radix) writes the fraction in that base.
 */
fun Number.toString(radix: Int): String {
    val d = toDouble()
    return if (d % 1.0 != 0.0) d.toString() else java.lang.Long.toString(d.toLong(), radix)
}

operator fun Number.times(other: Number): Number = toDouble() * other.toDouble()

/** The leading integer of the text, or NaN. */
fun parseInt(text: String): Number = Regex("^[+-]?\\d+").find(text.trim())?.value?.toIntOrNull() ?: Double.NaN

fun <T> _uA(vararg items: T): MutableList<T> = mutableListOf(*items)

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject = UTSJSONObject(mapOf(*pairs))
