/*
 * Gives index-based iterators over an IntKeyMap's keys and values. hasNext re-reads size() on each
 * call, so the iteration reflects the map's size at that moment rather than a saved count.
 */
package app.util.intmap

public fun <T> IntKeyMap<T>.keyIterator(): IntIterator {
    return object : IntIterator() {
        var index = 0

        override fun hasNext(): Boolean {
            return index < size()
        }

        override fun nextInt(): Int {
            return keyAt((index++))
        }
    }
}

public fun <T> IntKeyMap<T?>.valueIterator(): Iterator<T?> {
    return object : Iterator<T?> {
        var index = 0

        override fun hasNext(): Boolean {
            return index < size()
        }

        override fun next(): T? {
            return valueAt((index++))
        }
    }
}
