/*
 * Checks IntKeyMap's lookups, iterators and compact on a map whose key and value arrays are filled
 * by hand. In that map the value for key 5 is the DELETED marker and the garbage flag is raised,
 * so all three operations must step over the dead slot.
 */
package app.util.intmap

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class IntKeyMapTest {

    /** A map holding keys 2, 5, 9, 12 whose entry for 5 was removed (marked DELETED). */
    private fun mapWithARemovedEntry(): IntKeyMap<String?> {
        val map = IntKeyMap<String?>()
        intArrayOf(2, 5, 9, 12).copyInto(map.keys)
        arrayOf("two", DELETED, "nine", "twelve").copyInto(map.values)
        // size counts the DELETED slot as well; compact brings it from 4 down to 3.
        map.size = 4
        map.garbage = true
        return map
    }

    @Test
    fun getSkipsMissingAndRemovedKeys() {
        val map = mapWithARemovedEntry()
        assertEquals("nine", map[9])
        assertNull(map[5])
        // Key 5 is present but marked DELETED, and key 7 was never stored; both read as null.
        assertNull(map[7])
    }

    @Test
    fun iteratorsWalkOnlyTheLiveEntries() {
        val map = mapWithARemovedEntry()
        assertEquals(listOf(2, 9, 12), map.keyIterator().asSequence().toList())
        assertEquals(listOf("two", "nine", "twelve"), map.valueIterator().asSequence().toList())
    }

    @Test
    fun compactPacksTheEntriesAndClearsTheFreedSlots() {
        val map = mapWithARemovedEntry()
        map.compact()
        assertEquals(3, map.size)
        assertEquals(listOf(2, 9, 12), map.keys.take(3))
        // The slot left free at the end, index 3, is set to null, so the array no longer holds a
        // second reference to the moved value.
        assertNull(map.values[3])
        assertEquals("twelve", map[12])
    }
}
