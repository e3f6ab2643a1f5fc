/*
 * Holds the navigation arguments of a camera screen, rebuilt from a Bundle by fromBundle. All
 * twelve keys are checked in declaration order, and the first missing one raises
 * IllegalArgumentException naming it. Present keys are read with type-specific getters, so the
 * nullable strings and the string array can still come back null. Because this is a data class
 * with an Array property, equals and hashCode treat that array by reference.
 */
package app.facecapture

import android.os.Bundle
import androidx.navigation.NavArgs

data class TorvenorMLCameraFragmentArgs(
  val title: String?,
  val description: String?,
  val cameraSide: Int,
  val detectionNumber: Int,
  val liveness: Boolean,
  val isSelfie: Boolean,
  val isbackRequired: Boolean,
  val isRetake: Boolean,
  val isFaceDetection: Boolean,
  val preFaceDetectMessageOne: String?,
  val preFaceDetectMessageTwo: String?,
  val subActionDescriptionList: Array<String?>?
) : NavArgs {
  companion object {
    /**
     * JvmStatic lets Java callers use TorvenorMLCameraFragmentArgs.fromBundle without going through
     * Companion.
     */
    @JvmStatic
    fun fromBundle(bundle: Bundle): TorvenorMLCameraFragmentArgs {
      // Sets this class's loader on the bundle before anything is read, because Bundle uses it
      // when unparceling its contents.
      bundle.classLoader = TorvenorMLCameraFragmentArgs::class.java.classLoader
      val __title: String?
      if (bundle.containsKey("title")) {
        // A key that is present but holds null, or holds a non-string value, yields a null title
        // instead of an exception.
        __title = bundle.getString("title")
      } else {
        throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
      }
      val __description: String?
      if (bundle.containsKey("description")) {
        __description = bundle.getString("description")
      } else {
        throw IllegalArgumentException("Required argument \"description\" is missing and does not have an android:defaultValue")
      }
      val __cameraSide: Int
      // Presence is checked first because getInt returns 0 for a missing key, which would look the
      // same as a stored 0.
      if (bundle.containsKey("cameraSide")) {
        __cameraSide = bundle.getInt("cameraSide")
      } else {
        throw IllegalArgumentException("Required argument \"cameraSide\" is missing and does not have an android:defaultValue")
      }
      val __detectionNumber: Int
      if (bundle.containsKey("detectionNumber")) {
        __detectionNumber = bundle.getInt("detectionNumber")
      } else {
        throw IllegalArgumentException("Required argument \"detectionNumber\" is missing and does not have an android:defaultValue")
      }
      val __liveness: Boolean
      if (bundle.containsKey("liveness")) {
        // getBoolean returns false for a missing key, so containsKey is what tells an absent flag
        // from one that is false.
        __liveness = bundle.getBoolean("liveness")
      } else {
        throw IllegalArgumentException("Required argument \"liveness\" is missing and does not have an android:defaultValue")
      }
      val __isSelfie: Boolean
      if (bundle.containsKey("isSelfie")) {
        __isSelfie = bundle.getBoolean("isSelfie")
      } else {
        throw IllegalArgumentException("Required argument \"isSelfie\" is missing and does not have an android:defaultValue")
      }
      val __isbackRequired: Boolean
      if (bundle.containsKey("isbackRequired")) {
        __isbackRequired = bundle.getBoolean("isbackRequired")
      } else {
        throw IllegalArgumentException("Required argument \"isbackRequired\" is missing and does not have an android:defaultValue")
      }
      val __isRetake: Boolean
      if (bundle.containsKey("isRetake")) {
        __isRetake = bundle.getBoolean("isRetake")
      } else {
        throw IllegalArgumentException("Required argument \"isRetake\" is missing and does not have an android:defaultValue")
      }
      val __isFaceDetection: Boolean
      if (bundle.containsKey("isFaceDetection")) {
        __isFaceDetection = bundle.getBoolean("isFaceDetection")
      } else {
        throw IllegalArgumentException("Required argument \"isFaceDetection\" is missing and does not have an android:defaultValue")
      }
      val __preFaceDetectMessageOne: String?
      if (bundle.containsKey("preFaceDetectMessageOne")) {
        __preFaceDetectMessageOne = bundle.getString("preFaceDetectMessageOne")
      } else {
        throw IllegalArgumentException("Required argument \"preFaceDetectMessageOne\" is missing and does not have an android:defaultValue")
      }
      val __preFaceDetectMessageTwo: String?
      if (bundle.containsKey("preFaceDetectMessageTwo")) {
        __preFaceDetectMessageTwo = bundle.getString("preFaceDetectMessageTwo")
      } else {
        throw IllegalArgumentException("Required argument \"preFaceDetectMessageTwo\" is missing and does not have an android:defaultValue")
      }
      val __subActionDescriptionList: Array<String?>?
      if (bundle.containsKey("subActionDescriptionList")) {
        // Returns null when the stored value is null or is not a String array.
        __subActionDescriptionList = bundle.getStringArray("subActionDescriptionList")
      } else {
        throw IllegalArgumentException("Required argument \"subActionDescriptionList\" is missing and does not have an android:defaultValue")
      }
      // Arguments are passed by position, so their order must match the constructor. Adjacent
      // String? parameters, such as the two message fields, would still compile if swapped.
      return TorvenorMLCameraFragmentArgs(__title, __description, __cameraSide, __detectionNumber, __liveness, __isSelfie, __isbackRequired, __isRetake, __isFaceDetection, __preFaceDetectMessageOne, __preFaceDetectMessageTwo, __subActionDescriptionList)
    }
  }
}
