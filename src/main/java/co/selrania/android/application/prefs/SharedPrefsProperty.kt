package co.selrania.android.application.prefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Convenience access point to Shared Preferences
 *
 * Use within any class with Context as base class
 * ```
 * class MyActivity : Activity() {
 *      var username: String? by SharedPrefsProperty()
 * }
 * ```
 * Use a different Shared Preferences file
 * ```
 * class MyActivity : Activity() {
 *      var username: String? by SharedPrefsProperty(prefsFile = "extra_prefs", context = this@MyActivity)
 * }
 * ```
 * Overwrite the default key
 * ```
 * class MyActivity : Activity() {
 *      var username: String? by SharedPrefsProperty(key = "userName")
 * }
 * ```
 *
 * Supporting following property types for saving/reading:
 * - [String]
 * - [Boolean]
 * - [Float]
 * - [Int]
 * - [Long]
 * - [Set] of [String]
 *
 * Generated keys if no manual key is passed:
 * `<SimpleNameOfClass>.<NameOfProperty>`
 *
 * Removal of prefs is done if an un-supported value is passed
 * ```kotlin
 *      prefs.myValue = null
 * ```
 */
class SharedPrefsProperty<T : Any, U>(
        private val key: String? = null,
        private val prefsFile: String? = null,
        context: Context? = null
) : ReadWriteProperty<T, U> {

    /**
     * Only the application context is kept, so the delegate never holds on to a passed-in
     * Activity.
     */
    private val appContext: Context? = context?.applicationContext

    override fun getValue(thisRef: T, property: KProperty<*>): U {
        val prefs = getPrefs(thisRef)
        val key = getKey(thisRef, property)
        // Reading through prefs.all gives null for a missing key. The cast is unchecked, so a
        // stored value of another type fails where it is used, not here.
        @Suppress("UNCHECKED_CAST")
        return prefs.all[key] as U
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: U) {
        val prefs = getPrefs(thisRef)
        val key = getKey(thisRef, property)
        val editor = prefs.edit()
        // Null or any unsupported type removes the key instead of storing it.
        when (value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Set<*> -> editor.putStringSet(key, value as Set<String>)
            else -> editor.remove(key)
        }
        // apply() writes to disk asynchronously, but the next getValue already sees the new value
        // in memory.
        editor.apply()
    }

    /**
     * The default key is e.g. "MyActivity.username". Classes with the same simple name in
     * different packages therefore share a key.
     */
    private fun getKey(thisRef: T, property: KProperty<*>) =
            this.key ?: "${thisRef::class.java.simpleName}.${property.name}"

    private fun getPrefs(thisRef: T): SharedPreferences {
        // A context passed to the constructor takes priority. Otherwise thisRef must itself be a
        // Context.
        val context = appContext ?: (thisRef as? Context) ?: throw IllegalArgumentException("No Context found. Pass one via constructor or use this property class within a subclass of Context.")
        return if (prefsFile == null) PreferenceManager.getDefaultSharedPreferences(context)
        else context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE)
    }
}
