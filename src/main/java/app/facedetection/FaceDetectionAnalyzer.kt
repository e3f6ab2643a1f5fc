/*
 * Runs as a CameraX image analyzer that turns each RGBA frame into an upright bitmap sized to the
 * screen, runs ML Kit face detection on it and hands both the face list and one cropped bitmap per
 * face to the caller's callbacks. Before detection the overlay is told the upright source size
 * and, after scaling, the preview size, so drawn boxes match the bitmap the detector saw. The
 * ImageProxy is closed when a frame is skipped or when the detection task completes, which lets
 * CameraX deliver the next frame. Calling stop makes later frames be closed without any work.
 */
package app.facedetection

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImageAnalysis
import com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.common.InputImage
import imaging.BitmapRotator
import kotlin.math.max
import androidx.fragment.app.FragmentActivity

class FaceDetectionAnalyzer(
    private val activity: FragmentActivity,
    private val graphicOverlay: TorvenorGraphicOverlay,
    private val faceDetector: FaceDetector,
    private val onFacesDetected: (List<Face>) -> Unit,
    private val onFaceCropped: (Bitmap) -> Unit,
    private val lensFacing: Int
) : ImageAnalysis.Analyzer {

    /**
     * Read on each analyze call; once stop sets it false it is not set back.
     */
    private var isActive = true

    fun stop() {
        isActive = false
    }

    private var isAnalyzing = false
    override fun analyze(imageProxy: ImageProxy) {
        if (!isActive) {
            imageProxy.close()
            return
        }
        isAnalyzing = true
        val isFrontCamera = lensFacing == CameraSelector.LENS_FACING_FRONT

        // Rotation 90 or 270 means the sensor frame is sideways, e.g. a 640x480 frame at 90
        // degrees is reported to the overlay as 480x640.
        val (width, height) = when (imageProxy.imageInfo.rotationDegrees) {
            0, 180 -> Pair(imageProxy.width, imageProxy.height)
            else -> Pair(imageProxy.height, imageProxy.width) // Swap for 90/270 degrees
        }
        graphicOverlay.setImageSourceInfo(width, height, isFrontCamera)
        isAnalyzing = false

        // Only single-plane RGBA frames can be copied straight into an ARGB_8888 bitmap, so any
        // other format is dropped after the overlay update.
        if (imageProxy.format != PixelFormat.RGBA_8888) {
            imageProxy.close()
            return
        }

        val buffer = imageProxy.planes[PLANE_POSITION].buffer
        val bitmap = Bitmap.createBitmap(
            imageProxy.width,
            imageProxy.height,
            Bitmap.Config.ARGB_8888
        )
        bitmap.copyPixelsFromBuffer(buffer)
        val rotationDegrees = imageProxy.imageInfo.rotationDegrees.toFloat()
        // The bitmap is rotated here, which is why detectFaces later builds its InputImage with
        // rotation 0.
        val scaledBitmap = scaleBitmap(BitmapRotator.rotate(bitmap, rotationDegrees))
        detectFaces(scaledBitmap, imageProxy)
    }

    private fun scaleBitmap(bitmap: Bitmap): Bitmap {
        val width: Int
        val height: Int
        // On Android R and later the target box is the screen size in dp; older versions use the
        // fixed defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val displayMetrics = activity.resources.displayMetrics
            width = displayMetrics.widthPixels.pixelsToDp(activity)
            height = displayMetrics.heightPixels.pixelsToDp(activity)
        } else {
            width = DEFAULT_BITMAP_WIDTH
            height = DEFAULT_BITMAP_HEIGHT
        }
        // Taking the larger ratio fits the whole image inside the target box with its aspect ratio
        // kept. With the 640x720 defaults and a 480x640 bitmap the ratios are 0.75 and 0.889, the
        // factor is 0.889 and the result is 540x720, so the image may be scaled up as well as
        // down.
        val factorScale =
            max(bitmap.width.toFloat() / width, bitmap.height.toFloat() / height)
        val newImageWidth = (bitmap.width / factorScale).toInt()
        val newImageHeight = (bitmap.height / factorScale).toInt()
        return Bitmap.createScaledBitmap(bitmap, newImageWidth, newImageHeight, true)
    }

    private fun detectFaces(bitmap: Bitmap?, imageProxy: ImageProxy) {
        val inputImage = bitmap?.let { InputImage.fromBitmap(it, 0) }
        val imageWidth = inputImage?.width
        val imageHeight = inputImage?.height
        if (imageWidth != null) {
            if (imageHeight != null) {
                graphicOverlay.setPreviewInfo(imageWidth, imageHeight, lensFacing)
            }
        }
        // No task exists when no bitmap was passed, and then the frame is closed right away.
        val task: Task<List<Face>>? = inputImage?.let { faceDetector.process(it) }
        if (task != null) {
            // The complete listener runs after success or failure, so the frame is closed once per
            // detection; failures are otherwise ignored.
            task.addOnSuccessListener { faces ->
                processFaces(faces, bitmap)
            }.addOnFailureListener { }
                .addOnCompleteListener { imageProxy.close() }
        } else {
            imageProxy.close()
        }
    }

    /**
     * The full list goes to onFacesDetected first; each face is then cropped on its own, so a crop
     * that throws is logged and the remaining faces are still handled.
     */
    private fun processFaces(faces: List<Face>, bitmap: Bitmap?) {
        onFacesDetected(faces)
        faces.forEach { face: Face ->
            try {
                val rect = face.boundingBox
                val croppedBitmap = cropBitmap(bitmap, rect)
                onFaceCropped(croppedBitmap)
            } catch (e: Exception) {
                Log.e(TAG, "Error: $e")
            }
        }
    }

    /**
     * Left and top are clamped to 0 and the size to what remains of the bitmap, e.g. a 100-wide
     * box at left 500 on a 540-wide bitmap yields width 40. A box starting past the right or
     * bottom edge leaves a width or height of zero or less, and createBitmap then throws into the
     * catch in processFaces.
     */
    private fun cropBitmap(bitmap: Bitmap?, rect: Rect): Bitmap {
        // bitmap is non-null here because a detection task is only created from a non-null bitmap.
        val inputBitmap = bitmap!!
        val x = rect.left.coerceAtLeast(0)
        val y = rect.top.coerceAtLeast(0)
        // Keep the crop inside the bitmap
        val width = rect.width().coerceAtMost(inputBitmap.width - x)
        val height = rect.height().coerceAtMost(inputBitmap.height - y)
        return Bitmap.createBitmap(inputBitmap, x, y, width, height)
    }

    fun Int.pixelsToDp(context: Context?): Int {
        val densityDpi = context?.resources?.displayMetrics?.densityDpi ?: 0
        // Divides by density over the 160 dpi baseline, e.g. 1080 px at 480 dpi gives 1080 / 3 =
        // 360 dp.
        return (this / (densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
    }

    companion object {
        private const val TAG = "FaceDetector"
        /**
         * RGBA_8888 frames carry all their pixels in the first plane.
         */
        const val PLANE_POSITION: Int =  0
        const val DEFAULT_BITMAP_WIDTH : Int = 640
        const val DEFAULT_BITMAP_HEIGHT : Int  = 720
    }

}
