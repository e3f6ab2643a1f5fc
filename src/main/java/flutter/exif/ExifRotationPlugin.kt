/*
 * Rewrites an image file so its pixels match its EXIF orientation, at the request of a Flutter
 * method channel. Attaching registers the handler and keeps the application context for the
 * optional gallery insert; detaching clears it. Each call runs on one shared background thread, so
 * calls are handled one at a time in arrival order and answered from that thread.
 */
package flutter.exif

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

public class ExifRotationPlugin : FlutterPlugin, MethodCallHandler {

    /**
     * Set only between attach and detach.
     */
    var context: Context? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        MethodChannel(
            binding.binaryMessenger,
            "flutter_exif_rotation"
        ).setMethodCallHandler(this)
    }

    // Rotates the image at "path" by its EXIF orientation, rewrites it as JPEG and optionally adds it to the gallery.
    fun rotateImage(call: MethodCall, result: MethodChannel.Result) {
        // A missing path answers the same error as a file that cannot be read.
        val path = call.argument<String>("path") ?: return result.error("error", "IOexception", null)
        // Absent "save" means false; when present, the value must be a Boolean for the cast.
        val save = getArgument(call, "save", false) as Boolean

        try {
            val exif = ExifInterface(path)
            // Without an orientation tag the value is ORIENTATION_UNDEFINED, which no case below
            // matches, so the image is only re-encoded.
            val rotation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
            )
            var bitmap: Bitmap
            val opts = BitmapFactory.Options()
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888
            // A file that does not decode as an image answers the same error as one that
            // cannot be read.
            bitmap =
                BitmapFactory.decodeFile(path, opts) ?: throw IOException("Cannot decode $path")
            // Only pure rotations are handled; mirrored orientations keep the decoded pixels.
            // Example: ROTATE_90 on a 400x300 image gives 300x400.
            when (rotation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> bitmap =
                    bitmap.rotate(90f)

                ExifInterface.ORIENTATION_ROTATE_180 -> bitmap =
                    bitmap.rotate(180f)

                ExifInterface.ORIENTATION_ROTATE_270 -> bitmap =
                    bitmap.rotate(270f)
            }
            val imageFile = File(path)

            // Opening the stream truncates the source, so the rotated JPEG replaces it in place
            // whatever its format.
            val outputStream = FileOutputStream(imageFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
            if (save) {
                MediaStore.Images.Media.insertImage(
                    context?.getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), imageFile.getName()
                );
            }
            result.success(imageFile.path)
        } catch (e: IOException) {
            // Read, decode and write failures all answer code "error" with message "IOexception".
            result.error("error", "IOexception", null)
            e.printStackTrace()
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        executor.execute {
            if (call.method == "rotateImage") {
                rotateImage(call, result)
            } else {
                result.notImplemented()
            }
        }
    }


    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = null
    }

    companion object {
        /**
         * An argument present with a null value yields null, not defValue.
         */
        private fun getArgument(call: MethodCall, argument: String, defValue: Any?): Any? {
            return if (call.hasArgument(argument)) call.argument<Any>(argument) else defValue
        }

        /**
         * Shared by every plugin instance, so calls from all engines queue on one thread.
         */
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
        /**
         * createBitmap sizes the result to the rotated bounds, so rotating about the origin loses
         * no pixels.
         */
        private fun Bitmap.rotate(degrees: Float): Bitmap {
            val matrix = Matrix().apply { postRotate(degrees) }
            return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
        }

    }
}
