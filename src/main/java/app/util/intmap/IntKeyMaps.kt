/*
 * Adds lookup and packing to IntKeyMap as extensions over its internal arrays. get needs no
 * packing first, because removed slots keep their keys in ascending order for the search. gc
 * slides the live entries forward in a single pass.
 */
package app.util.intmap

import app.util.containers.ContainerHelpers

// Marker stored in the values array for removed entries until the next gc()
internal val DELETED: Any = Any()

public fun <T> IntKeyMap<T>.compact(): Unit {
    gc()
}

@Suppress("UNCHECKED_CAST")
public operator fun <T> IntKeyMap<T?>.get(key: Int): T? {
    var v: Any? = null
    val index = ContainerHelpers.binarySearch(keys, size, key)
    // A key whose slot holds DELETED counts as absent, so get returns null for both a missing key
    // and a removed one.
    if (index >= 0 && (values[index].also { v = it } !== DELETED))
        return v as T?
    else
        return null
}

// Moves the live entries to the front of the arrays and drops the deleted ones
internal fun <T> IntKeyMap<T>.gc() {
    // For example, keys [1, 3, 5] with values [a, DELETED, c] become keys [1, 5] with values [a,
    // c]; slot 2 of values is nulled and size drops from 3 to 2.
    val n = size
    var i = 0
    var newSize = 0
    val keys = keys
    val values = values
    while (i < n) {
        val `val` = values[i]
        if (`val` !== DELETED) {
            if (i != newSize) {
                keys[newSize] = keys[i]
                values[newSize] = `val`
                // Clears the vacated slot so it holds no reference to the value just moved
                // forward.
                values[i] = null
            }
            ++newSize
        }
        ++i
    }
    garbage = false
    size = newSize
}
