/*
 * Builds an Android Bundle from key-value pairs by picking the typed put method that matches each
 * value's runtime type. The when branches are tried top to bottom, so a value that fits several
 * types goes to the first match. A value that fits none throws IllegalArgumentException, and the
 * half-filled Bundle is dropped.
 */
package app.compat

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF

import java.io.Serializable

object BundleFactory {
    @JvmStatic
    fun toBundle(vararg params: Pair<String, Any?>): Bundle {
        // The pair count is only an initial capacity; a key repeated in params is stored once,
        // with the later value.
        val result = Bundle(params.size)
        for ((key, value) in params) {
            when {
                // A null value of any type is stored through putString, so the key exists and
                // reads back as null.
                value == null -> result.putString(key, null)
                value is Boolean -> result.putBoolean(key, value)
                value is Byte -> result.putByte(key, value)
                value is Char -> result.putChar(key, value)
                value is Double -> result.putDouble(key, value)
                value is Float -> result.putFloat(key, value)
                value is Int -> result.putInt(key, value)
                value is Long -> result.putLong(key, value)
                value is Short -> result.putShort(key, value)
                // Bundle is Parcelable, so it must be matched before the Parcelable branch.
                value is Bundle -> result.putBundle(key, value)
                // String implements CharSequence, so plain strings are stored here with
                // putCharSequence.
                value is CharSequence -> result.putCharSequence(key, value)
                value is Parcelable -> result.putParcelable(key, value)

                value is BooleanArray -> result.putBooleanArray(key, value)
                value is ByteArray -> result.putByteArray(key, value)
                value is CharArray -> result.putCharArray(key, value)
                value is DoubleArray -> result.putDoubleArray(key, value)
                value is FloatArray -> result.putFloatArray(key, value)
                value is IntArray -> result.putIntArray(key, value)
                value is LongArray -> result.putLongArray(key, value)
                value is ShortArray -> result.putShortArray(key, value)

                // Object arrays come before the Serializable branch because every array type is
                // Serializable on the JVM.
                value is Array<*> -> {
                    // The element type comes from the array's class, not its contents:
                    // arrayOf("a") has String and goes to putStringArray, while arrayOf<Any>("a")
                    // has Object, matches no case and throws.
                    val componentType = value::class.java.componentType!!
                    @Suppress("UNCHECKED_CAST") // Checked by reflection.
                    when {
                        Parcelable::class.java.isAssignableFrom(componentType) -> {
                            result.putParcelableArray(key, value as Array<Parcelable>)
                        }
                        // String is checked before CharSequence so String arrays keep their exact
                        // type.
                        String::class.java.isAssignableFrom(componentType) -> {
                            result.putStringArray(key, value as Array<String>)
                        }
                        CharSequence::class.java.isAssignableFrom(componentType) -> {
                            result.putCharSequenceArray(key, value as Array<CharSequence>)
                        }
                        // Any other element type that is Serializable, such as boxed Integer,
                        // stores the whole array as one Serializable.
                        Serializable::class.java.isAssignableFrom(componentType) -> {
                            result.putSerializable(key, value)
                        }
                        else -> {
                            val valueType = componentType.canonicalName
                            throw IllegalArgumentException(
                                "Illegal value array type $valueType for key \"$key\""
                            )
                        }
                    }
                }
                value is Serializable -> result.putSerializable(key, value)

                value is IBinder -> result.putBinder(key, value)
                value is Size -> BundleSizeHelper.putSize(result, key, value)
                value is SizeF -> BundleSizeHelper.putSizeF(result, key, value)

                else -> {
                    val valueType = value.javaClass.canonicalName
                    throw IllegalArgumentException("Illegal value type $valueType for key \"$key\"")
                }
            }
        }
        return result
    }
}
