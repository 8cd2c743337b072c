/*
 * Reads and writes single keys in the app's private SharedPreferences. Each call finds the file
 * again through the host's app context.
 */
package io.dcloud.uniappxv.utils

import android.content.Context
import android.content.SharedPreferences
import io.dcloud.uts.UTSAndroid

/** The app's SharedPreferences. Without an app context nothing is read or written. */
object SPUtil {
    /**
     * Looked up again on every call, so a context that is set or cleared later takes effect at
     * once. The result is null when UTSAndroid has no context.
     */
    private fun prefs(): SharedPreferences? {
        val context = UTSAndroid.getAppContext() ?: return null
        return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    /**
     * Reads through the whole map from all, so the value comes back in whatever type it was stored
     * with.
     */
    fun get(key: String): Any? = prefs()?.all?.get(key)

    /** Null when the key is absent or holds no Int. */
    fun getInt(key: String): Int? = get(key) as? Int

    /** Whether the write was committed. */
    fun put(key: String, value: Int): Boolean = prefs()?.edit()?.putInt(key, value)?.commit() ?: false

    /**
     * The result of commit is dropped, and without a context nothing happens.
     */
    fun remove(key: String) {
        prefs()?.edit()?.remove(key)?.commit()
    }
}
