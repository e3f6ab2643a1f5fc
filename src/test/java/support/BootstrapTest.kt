/*
 * Checks that Bootstrap.initialize takes a context once per process and throws
 * IllegalStateException afterwards, and that CodedException keeps its message and code but rejects
 * an empty message.
 */
package support

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BootstrapTest {

    @Test
    fun initializesTheContextOnceForTheProcess() {
        val context = RuntimeEnvironment.getApplication()
        // another test of this run may have initialized it already
        try {
            // The outcome of this call is ignored; only the failure of the call after it is
            // asserted.
            Bootstrap.initialize(context)
        } catch (alreadyDone: IllegalStateException) {
        }
        assertThrows(IllegalStateException::class.java) { Bootstrap.initialize(context) }
    }

    @Test
    fun codedExceptionCarriesItsCodeAndRefusesAnEmptyMessage() {
        val e = CodedException("Detector failed", 13, RuntimeException("cause"))
        assertEquals("Detector failed", e.message)
        assertEquals(13, e.code)
        assertThrows(IllegalArgumentException::class.java) { CodedException("", 13) }
    }
}
