/*
 * Checks that two duration formatters give the same text for the same millisecond inputs. Also
 * checks that MainThreadExecutor posts its task to the main looper instead of running it in the
 * caller.
 */
package facecapture

import android.os.Looper
import app.util.time.DurationFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimeFormatTest {
    @Test
    fun formatsMinutesAndHours() {
        // Both functions go through one table, so they must agree case by case.
        for (format in listOf(DurationFormatter::formatDuration, MediaTime::formatDuration)) {
            // 999 ms is cut down to zero seconds, not rounded up.
            assertEquals("00:00", format(999))
            assertEquals("01:05", format(65_000))
            assertEquals("59:59", format(3_599_000))
            // 3,725,000 ms is 1 h 2 min 5 s; from one hour on, an hours field comes first.
            assertEquals("01:02:05", format(3_725_000))
        }
    }

    @Test
    fun mainThreadExecutorPostsToTheMainLooper() {
        val ran = mutableListOf<Looper?>()
        MainThreadExecutor().execute { ran.add(Looper.myLooper()) }
        // Under Robolectric's paused main looper, a posted task waits until the looper is idled.
        assertTrue("posted, not run inline", ran.isEmpty())
        // After idling, the task has run once, on a thread whose looper is the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Looper.getMainLooper()), ran)
    }
}
