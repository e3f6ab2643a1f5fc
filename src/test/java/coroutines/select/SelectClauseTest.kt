/*
 * Checks that clauses with different results share one default handler, which returns null for any
 * three arguments, and that the compared state markers are distinct objects.
 */
package coroutines.select

import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class SelectClauseTest {

    @Test
    fun clausesShareTheDefaultHandlerAndStatesAreDistinctMarkers() {
        val first = SelectClauseImpl("value", { _, _, _ -> "picked" })
        val second = SelectClauseImpl(null, { _, _, _ -> null })
        assertSame(first.defaultHandler, second.defaultHandler)
        assertNull(first.defaultHandler.invoke(1, 2, 3))
        assertNotSame(STATE_REG, STATE_COMPLETED)
        assertNotSame(STATE_CANCELLED, NO_RESULT)
    }
}
