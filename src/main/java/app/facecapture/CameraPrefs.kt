/*
 * Reads and writes camera and face-detection settings in the app's default SharedPreferences, with
 * each key taken from a string resource. configure stores the live-viewport flag, and
 * isCameraLiveViewport reads it back. getTargetAnalysisSize parses a stored size string.
 * buildDetectorOptions combines a stored tracking switch and a stored minimum face size with fixed
 * landmark and performance modes to build ML Kit FaceDetectorOptions. Every method sits in the
 * companion object, so callers use them without an instance.
 */
package app.facecapture

import android.content.Context
import android.util.Size
import com.google.mlkit.vision.face.FaceDetectorOptions
import config.SdkConfig
import resources.R

abstract class CameraPrefs {


    companion object {
         /**
          * A null value writes nothing, so any earlier stored value stays in place. apply commits
          * the edit asynchronously.
          */
         fun setBooleanPref(context: Context, value: Boolean?, prefKeyId: Int) {
            if (value != null) {
              androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean(context.getString(prefKeyId), value)
                    .apply()
           }
         }

        /**
         * These integers are stored as strings, so the default is converted to text and the result
         * is parsed back. A stored value that is not a decimal integer throws
         * NumberFormatException.
         */
        private fun getIntPref(context: Context, prefKeyId: Int, defaultValue: Int): Int {
            val allPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
            val prefKey = context.getString(prefKeyId)
            return (allPrefs.getString(prefKey, defaultValue.toString()))!!.toInt()
        }

        /** Stores the live-viewport choice of a camera screen before it starts. */
        fun configure(context: Context, cameraLivePort: Boolean?, mode: SdkConfig) {
            setBooleanPref(context, cameraLivePort, R.string.pref_key_camera_live_viewport)
        }

        fun isCameraLiveViewport(context: Context): kotlin.Boolean {
            val allPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
            val prefKey = context.getString(R.string.pref_key_camera_live_viewport)
            // Returns false when the flag has never been stored.
            return allPrefs.getBoolean(prefKey, false)
        }


        fun getTargetAnalysisSize(context: Context): Size? {
            var targetAnalysisSize: Size? = null
            val allPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
            val prefKey = context.getString(R.string.pref_key_camerax_target_analysis_size)
            // A missing key passes null to parseSize, which throws. That failure and a malformed
            // string are both caught, so the method returns null. A stored "1280x720" yields
            // Size(1280, 720).
            try {
                targetAnalysisSize =
                    Size.parseSize(allPrefs.getString(prefKey, null))
            } catch (_: Exception) {
            }

            return targetAnalysisSize
        }


        /**
         * classificationMode must not be null. A null value throws at the builder call.
         */
        fun buildDetectorOptions(context: Context, classificationMode: Int?): FaceDetectorOptions {

            // These fixed modes are the ones handed to the builder, whatever the stored
            // preferences hold.
            val landmarks = FaceDetectorOptions.LANDMARK_MODE_NONE
            val performanceMode = FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE

            // The stored mode values are read but the builder below uses fixed modes.
            getIntPref(context, R.string.pref_key_face_detection_landmark_mode, FaceDetectorOptions.LANDMARK_MODE_NONE)
            getIntPref(context, R.string.pref_key_face_detection_performance_mode, FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            getIntPref(context, R.string.pref_key_face_detection_contour_mode, 1)

            val allPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)

            val isShowClassification =
                allPrefs.getBoolean(context.getString(R.string.pref_key_face_detection_classification), false)
            // Stored as text with a default of "0.1", meaning a face at least a tenth of the image
            // width. Non-numeric text throws NumberFormatException.
            val minFaceSize =
                (allPrefs.getString(
                    context.getString(R.string.pref_key_face_detection_min_face_size),
                    "0.1"
                ))!!.toFloat()

            val optionsBuilder = FaceDetectorOptions.Builder()
                .setPerformanceMode(performanceMode)
                .setClassificationMode(classificationMode!!)
                .setLandmarkMode(landmarks)
                .setMinFaceSize(minFaceSize)

            // The stored classification switch only turns on face tracking. The classification
            // mode itself comes from the argument.
            if (isShowClassification) {
                optionsBuilder.enableTracking()
            }

            return optionsBuilder.build()
        }

    }
}
