/*
 * Checks the object pools. SynchronizedPool hands released instances back last in, first out, and
 * refuses releases beyond its capacity. SimplePool throws on a second release of the same instance
 * and on a size of zero.
 */
package app.util.pool

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class PoolTest {

    @Test
    fun handsBackTheLastReleasedAndRefusesWhenFull() {
        val pool = SynchronizedPool<StringBuilder>(2)
        val a = StringBuilder("a")
        val b = StringBuilder("b")
        assertNull(pool.acquire())
        assertTrue(pool.release(a))
        assertTrue(pool.release(b))
        // Capacity 2 is already filled by a and b, so this third release returns false and the
        // pool does not keep the instance.
        assertFalse(pool.release(StringBuilder("c")))
        assertSame(b, pool.acquire())
        assertSame(a, pool.acquire())
        // Both held instances have been handed out, so the pool is empty again.
        assertNull(pool.acquire())
    }

    @Test
    fun refusesAnInstanceReleasedTwiceAndANonPositiveSize() {
        val pool = SimplePool<Any>(3)
        val item = Any()
        pool.release(item)
        val e = assertThrows(IllegalStateException::class.java) { pool.release(item) }
        assertEquals("Already in the pool!", e.message)
        // A size of 0 is rejected at construction with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { SimplePool<Any>(0) }
    }
}
