/*
 * Tests small compat helpers: BundleFactory.toBundle stores each supported value type and rejects
 * others with IllegalArgumentException, VersionCheck compares codenames, and Uri.toFile accepts
 * only file URIs with a path.
 */
package app.compat

import android.net.Uri
import android.util.Size
import app.uri.UriUtils.toFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CompatHelpersTest {

    @Test
    fun toBundleStoresEachTypeAndRefusesOthers() {
        val bundle = BundleFactory.toBundle(
            "int" to 1, "text" to "a", "none" to null, "names" to arrayOf("x", "y"),
            "size" to Size(2, 3), "longs" to longArrayOf(4L)
        )
        assertEquals(1, bundle.getInt("int"))
        assertEquals("a", bundle.getString("text"))
        // A null value still creates its key.
        assertTrue(bundle.containsKey("none"))
        assertArrayEquals(arrayOf("x", "y"), bundle.getStringArray("names"))
        assertEquals(Size(2, 3), bundle.getSize("size"))
        assertArrayEquals(longArrayOf(4L), bundle.getLongArray("longs"))

        assertTrue(runCatching { BundleFactory.toBundle("bad" to Any()) }.exceptionOrNull() is IllegalArgumentException)
        // An array is accepted only when its element type is supported; Object elements throw.
        assertTrue(runCatching { BundleFactory.toBundle("bad" to arrayOf<Any>(1)) }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun versionCheckComparesCodenames() {
        // The test expects the Robolectric SDK it runs on to be S or later.
        assertTrue(VersionCheck.isAtLeastS)
        assertTrue(VersionCheck.isCodenameAtLeast("S", "t"))
        // A "REL" codename never counts as at least "S".
        assertFalse(VersionCheck.isCodenameAtLeast("S", "REL"))
    }

    @Test
    fun uriToFileTakesOnlyFileUris() {
        assertEquals(File("/data/a.jpg"), Uri.parse("file:///data/a.jpg").toFile())
        // A content scheme is rejected.
        assertTrue(runCatching { Uri.parse("content://media/1").toFile() }.exceptionOrNull() is IllegalArgumentException)
        // A file scheme with no path is rejected too.
        assertTrue(runCatching { Uri.parse("file:").toFile() }.exceptionOrNull() is IllegalArgumentException)
    }
}
