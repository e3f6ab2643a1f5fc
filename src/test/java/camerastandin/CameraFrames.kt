/*
 * Draws synthetic camera images and wraps them as CameraX ImageProxy frames. face paints
 * solid-colour blocks on a background bitmap: a skin box, two eye squares and a mouth bar, all
 * placed relative to the face rectangle. frame turns an upright bitmap by the negated sensor angle
 * and wraps it in Frame, which exposes the pixels as one RGBA plane and reports the angle in its
 * ImageInfo.
 */
package camerastandin

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import imaging.BitmapRotator
import java.nio.ByteBuffer

/** The camera this machine lacks: RGBA frames drawn here, handed to the code as CameraX ImageProxy frames. */
object CameraFrames {
    val SKIN = Color.rgb(224, 172, 140)
    val BACKGROUND = Color.rgb(40, 90, 200)

    /**
     * A frame with one face: a skin-toned box at [face] with two dark eyes (unless closed) placed
     * [eyeShiftX]/[eyeShiftY] of the face size off centre, and a mouth [mouthWidth] of the face width.
     */
    fun face(width: Int, height: Int, face: Rect, eyesOpen: Boolean = true, mouthWidth: Float = 0.2f,
             eyeShiftX: Float = 0f, eyeShiftY: Float = 0f): Bitmap {
        val bitmap = empty(width, height)
        fill(bitmap, face, SKIN)
        // Worked example, face Rect(140, 200, 340, 440): width 200, height 240; eyeY = 200 + 240 ×
        // 0.4 = 296 and eye = 20; the eye centres are 140 + 60 = 200 and 140 + 140 = 280, giving
        // squares across 180..220 and 260..300 and down 276..316.
        val eyeY = (face.top + face.height() * (0.4f + eyeShiftY)).toInt()
        val eye = face.width() / 10
        if (eyesOpen) for (x in listOf(0.3f, 0.7f)) {
            val cx = (face.left + face.width() * (x + eyeShiftX)).toInt()
            fill(bitmap, Rect(cx - eye, eyeY - eye, cx + eye, eyeY + eye), Color.BLACK)
        }
        // With mouthWidth 0.2 and width 200, mouth = 20, so the bar spans x 220..260 around centre
        // 240, and y from 440 − 40 = 400 to 440 − 30 = 410.
        val mouth = (face.width() * mouthWidth / 2).toInt()
        fill(bitmap, Rect(face.centerX() - mouth, face.bottom - face.height() / 6, face.centerX() + mouth,
            face.bottom - face.height() / 8), Color.BLACK)
        return bitmap
    }

    fun empty(width: Int, height: Int): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(BACKGROUND) }

    /**
     * setPixels throws if the rectangle reaches outside the bitmap, so shifted eyes and the face
     * box must stay within the frame.
     */
    private fun fill(bitmap: Bitmap, rect: Rect, color: Int) {
        val pixels = IntArray(rect.width() * rect.height()) { color }
        bitmap.setPixels(pixels, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height())
    }

    /** The bitmap as a camera frame whose sensor sits [rotationDegrees] from upright. */
    fun frame(upright: Bitmap, rotationDegrees: Int = 0): Frame =
        Frame(BitmapRotator.rotate(upright, -rotationDegrees.toFloat()), rotationDegrees)

    class Frame(private val bitmap: Bitmap, private val rotation: Int) : ImageProxy {
        // Public so a test can check whether the code closed the frame; close only sets this flag.
        var closed = false
        private var crop = Rect(0, 0, bitmap.width, bitmap.height)
        // The pixels are copied once, at construction; copyPixelsToBuffer advances the buffer's
        // position, so rewind sets it back to 0 for readers.
        private val pixels = ByteBuffer.allocate(bitmap.byteCount).also { bitmap.copyPixelsToBuffer(it); it.rewind() }

        override fun close() { closed = true }
        override fun getCropRect() = crop
        // A null crop leaves the current one in place.
        override fun setCropRect(rect: Rect?) { crop = rect ?: crop }
        override fun getFormat() = PixelFormat.RGBA_8888
        override fun getHeight() = bitmap.height
        override fun getWidth() = bitmap.width
        // No android.media.Image backs the frame, so code asking for one gets null.
        override fun getImage(): Image? = null
        override fun toBitmap(): Bitmap = bitmap
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
            // Four bytes per RGBA pixel with no row padding: a 480-wide frame has a row stride of
            // 1920.
            override fun getRowStride() = bitmap.width * 4
            override fun getPixelStride() = 4
            // Each call returns a duplicate that shares the bytes but has its own position, which
            // starts at 0 because the original buffer is never read; one reader moving through its
            // buffer leaves the next reader at the start.
            override fun getBuffer(): ByteBuffer = pixels.duplicate()
        })
        override fun getImageInfo(): ImageInfo = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            // Every frame reports timestamp 0.
            override fun getTimestamp() = 0L
            override fun getRotationDegrees() = rotation
            override fun populateExifData(exifBuilder: ExifData.Builder) {}
        }
    }
}
