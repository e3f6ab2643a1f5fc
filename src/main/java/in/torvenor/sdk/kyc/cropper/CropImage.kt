/*
 * Builds the Intent that opens CropImageActivity and parses the Intent it returns. Both sides rely
 * on the EXTRA_ keys below: the builder's options travel to the activity as extras, and the result
 * comes back as a Uri under EXTRA_RESULT_URI.
 */
package `in`.torvenor.sdk.kyc.cropper

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment

/**
 * Starts [CropImageActivity] on an image and reads back the cropped image's Uri.
 */
object CropImage {
    const val EXTRA_SOURCE_URI = "CROP_IMAGE_EXTRA_SOURCE"
    const val EXTRA_ASPECT_RATIO_X = "CROP_IMAGE_EXTRA_ASPECT_RATIO_X"
    const val EXTRA_ASPECT_RATIO_Y = "CROP_IMAGE_EXTRA_ASPECT_RATIO_Y"
    const val EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO"
    const val EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES"
    /**
     * Set only on a successful crop; CropImageActivity cancels without data when it cannot decode
     * the source.
     */
    const val EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT"

    fun activity(uri: Uri?): ActivityBuilder = ActivityBuilder(uri)

    /** The result of the crop screen; its uri is [Uri.EMPTY] when nothing was cropped. */
    @Suppress("DEPRECATION")
    fun getActivityResult(data: Intent?): ActivityResult =
        ActivityResult(data?.getParcelableExtra<Uri>(EXTRA_RESULT_URI) ?: Uri.EMPTY)

    class ActivityResult(val uri: Uri)

    /**
     * Each setter returns the builder, so calls chain. The defaults are ratio 1:1, not fixed, so
     * the window starts as the whole image, with guidelines off.
     */
    class ActivityBuilder(private val source: Uri?) {
        private var aspectRatioX = 1f
        private var aspectRatioY = 1f
        private var fixAspectRatio = false
        private var guidelines = CropImageView.Guidelines.OFF

        fun setAspectRatio(aspectRatioX: Float, aspectRatioY: Float): ActivityBuilder {
            // Zero or negative values throw IllegalArgumentException here, before CropImageView
            // ever divides by the ratio.
            require(aspectRatioX > 0 && aspectRatioY > 0) { "Aspect ratio must be positive" }
            this.aspectRatioX = aspectRatioX
            this.aspectRatioY = aspectRatioY
            return this
        }

        fun setFixAspectRatio(fixAspectRatio: Boolean): ActivityBuilder {
            this.fixAspectRatio = fixAspectRatio
            return this
        }

        fun setGuidelines(guidelines: CropImageView.Guidelines): ActivityBuilder {
            this.guidelines = guidelines
            return this
        }

        /** Launches the crop screen through [launcher]; the fragment's host receives the result. */
        fun start(launcher: ActivityResultLauncher<Intent>, context: Context, fragment: Fragment) {
            // Guidelines are sent as the enum's name, which CropImageActivity turns back into the
            // enum with valueOf.
            launcher.launch(
                Intent(context, CropImageActivity::class.java)
                    .putExtra(EXTRA_SOURCE_URI, source)
                    .putExtra(EXTRA_ASPECT_RATIO_X, aspectRatioX)
                    .putExtra(EXTRA_ASPECT_RATIO_Y, aspectRatioY)
                    .putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio)
                    .putExtra(EXTRA_GUIDELINES, guidelines.name)
            )
        }
    }
}
