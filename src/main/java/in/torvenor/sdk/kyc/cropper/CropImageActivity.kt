/*
 * Decodes the source image, hands it and the requested options to a CropImageView above a Crop
 * button, and on a tap saves the window's pixels and finishes. Any decoding failure ends the
 * screen with RESULT_CANCELED before a view is built.
 */
package `in`.torvenor.sdk.kyc.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.torvenor.sdk.R
import kyc.base.BaseActivity
import java.io.File
import java.io.FileOutputStream

/**
 * The crop screen: shows the image given by [CropImage.EXTRA_SOURCE_URI] in a [CropImageView] and,
 * on "Crop", writes the window's part as a JPEG in the cache and returns its Uri.
 */
class CropImageActivity : BaseActivity() {
    /**
     * Assigned only after decoding succeeds; the button that reaches cropAndFinish exists only
     * then.
     */
    private lateinit var cropImageView: CropImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val source = intent.getParcelableExtra<Uri>(CropImage.EXTRA_SOURCE_URI)
        // A null source, a null stream, an exception while opening, or data that BitmapFactory
        // cannot decode all leave bitmap null.
        val bitmap = source?.let { uri ->
            try {
                contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
        }
        if (bitmap == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            // The early return also lets the compiler treat bitmap as non-null below.
            return
        }
        // Each setter recomputes the crop window, so after the last one the window reflects the
        // image, the ratio and the fixed flag together.
        cropImageView = CropImageView(this).apply {
            setImageBitmap(bitmap)
            setAspectRatio(
                intent.getFloatExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1f),
                intent.getFloatExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1f)
            )
            setFixedAspectRatio(intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false))
            setGuidelines(CropImageView.Guidelines.valueOf(
                intent.getStringExtra(CropImage.EXTRA_GUIDELINES) ?: CropImageView.Guidelines.OFF.name))
        }
        val cropButton = Button(this).apply {
            id = R.id.crop_image_button
            setText(R.string.crop_image_button)
            setOnClickListener { cropAndFinish() }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Height 0 with weight 1 gives the image view all the height the button leaves.
            addView(cropImageView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(cropButton, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        })
    }

    private fun cropAndFinish() {
        val cropped = cropImageView.getCroppedImage() ?: return
        val file = File.createTempFile("CROP_", ".jpg", cacheDir)
        // JPEG at quality 90; use closes the stream even if compress throws.
        FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setResult(Activity.RESULT_OK, Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)))
        finish()
    }
}
