/*
 * Exposes a fragment property through its arguments Bundle, keyed by the property's name, so
 * values set before the fragment is added are kept in its arguments. Reads fetch the entry by name
 * and hand it back as U, giving null when there are no arguments or no entry for that name. Writes
 * create the Bundle on demand and then choose a typed put from the value's runtime type.
 */
package co.selrania.android.navigation.kotlin

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Meant for use as a delegate on a fragment property. Two properties with the same name write to
 * the same key.
 */
class FragmentExtras<T : Fragment, U> : ReadWriteProperty<T, U?> {

    override fun getValue(thisRef: T, property: KProperty<*>): U? {
        // The safe call gives null before any arguments exist, and Bundle.get gives null for a
        // missing key.
        return thisRef.arguments?.get(property.name) as? U
    }

    /**
     * Values whose type is not listed throw an IllegalArgumentException that names the property.
     */
    override fun setValue(thisRef: T, property: KProperty<*>, value: U?) {
        // The Bundle is created first so that the run block below always has somewhere to write.
        if (thisRef.arguments == null) {
            thisRef.arguments = Bundle()
        }
        thisRef.arguments?.run {
            // Branch order matters: String and the primitive arrays are Serializable, and Bundle
            // is Parcelable, so their specific puts must come first. A null value removes the key.
            when (value) {
                null -> remove(property.name)
                is String -> putString(property.name, value)
                is BooleanArray -> putBooleanArray(property.name, value)
                is Boolean -> putBoolean(property.name, value)
                is Byte -> putByte(property.name, value)
                is ByteArray -> putByteArray(property.name, value)
                is Char -> putChar(property.name, value)
                is CharArray -> putCharArray(property.name, value)
                is Double -> putDouble(property.name, value)
                is Float -> putFloat(property.name, value)
                is FloatArray -> putFloatArray(property.name, value)
                is Int -> putInt(property.name, value)
                is IntArray -> putIntArray(property.name, value)
                is Long -> putLong(property.name, value)
                is LongArray -> putLongArray(property.name, value)
                is Short -> putShort(property.name, value)
                is ShortArray -> putShortArray(property.name, value)
                is Bundle -> putBundle(property.name, value)
                is Parcelable -> putParcelable(property.name, value)
                is Serializable -> putSerializable(property.name, value)
                is ArrayList<*> -> when (value.getOrNull(0)) {
                    is String -> putStringArrayList(property.name, value as ArrayList<String>)
                    is CharSequence -> putCharSequenceArrayList(property.name, value as ArrayList<CharSequence>)
                    is Parcelable -> putParcelableArrayList(property.name, value as ArrayList<Parcelable>)
                    is Int -> putIntegerArrayList(property.name, value as ArrayList<Int>)
                    else -> throw IllegalArgumentException("${property.name} is an invalid parameter type, was: $value")
                }
                else -> throw IllegalArgumentException("${property.name} is an invalid parameter type, was: $value")

            }
        }
    }
}
