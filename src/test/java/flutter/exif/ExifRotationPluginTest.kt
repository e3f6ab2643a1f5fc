/*
 * Runs the EXIF rotation plugin through ExifRotationHost on JPEG files in the cache directory. A
 * file tagged to rotate by 90 degrees must be rewritten in place with its width and height
 * swapped. A missing path, or a null one, must come back as the same error answer.
 */
package flutter.exif

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import example.flutter.ExifRotationHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExifRotationPluginTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun rotatesAJpegByItsOrientationTagInPlace() {
        val file = File(context.cacheDir, "wide.jpg")
        // A 40x20 landscape bitmap, so a rotation shows as swapped dimensions.
        file.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(file.path).apply {
            // Only the orientation tag changes here; the pixels stay 40x20 until the plugin runs.
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }

        // The answer is the same path because the file is rewritten in place; save keeps its
        // default of false.
        assertEquals(file.path, ExifRotationHost(context).rotateImage(file.path))

        // inJustDecodeBounds reads only the stored size, without decoding the pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        // 20 wide and 40 tall: the pixels were turned by 90 degrees.
        assertEquals(20, options.outWidth)
        assertEquals(40, options.outHeight)
    }

    @Test
    fun answersAnErrorForAnUnreadableFile() {
        val missing = File(context.cacheDir, "missing.jpg")
        assertEquals("error:error:IOexception", ExifRotationHost(context).rotateImage(missing.path))
        // A null path gets the same error code and message as a file that does not exist.
        assertEquals("error:error:IOexception", ExifRotationHost(context).rotateImage(null))
    }
}
