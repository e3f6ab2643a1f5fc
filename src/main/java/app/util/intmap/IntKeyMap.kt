/*
 * Holds the map's parallel key and value arrays and its entry count, which gc and get in
 * IntKeyMaps read and write directly. Each indexed read packs the arrays first when garbage is
 * set, so indexes 0 until size() cover only live entries.
 */
package app.util.intmap

/**
 * Map of int keys kept in ascending order, with the values in a parallel array. Removed entries
 * hold [DELETED] and set [garbage] until [gc] packs the arrays.
 */
public class IntKeyMap<E>(initialCapacity: Int = 10) {
    internal var keys: IntArray = IntArray(initialCapacity)
    internal var values: Array<Any?> = arrayOfNulls(initialCapacity)
    internal var size: Int = 0
    internal var garbage: Boolean = false

    /** The number of live entries. */
    public fun size(): Int {
        if (garbage) {
            gc()
        }
        return size
    }

    public fun keyAt(index: Int): Int {
        if (garbage) {
            gc()
        }
        return keys[index]
    }

    @Suppress("UNCHECKED_CAST")
    public fun valueAt(index: Int): E {
        if (garbage) {
            gc()
        }
        return values[index] as E
    }
}
