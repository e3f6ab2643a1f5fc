// Stand-in for ML Kit's Face (com.google.mlkit:face-detection is not served): what FaceDetector found.
package com.google.mlkit.vision.face

import android.graphics.Rect

/**
 * Has no roll angle, landmarks, contours or tracking id, which ML Kit's Face offers.
 */
class Face(
    val boundingBox: Rect,
    /** Pitch in degrees: positive when the face looks up. */
    val headEulerAngleX: Float,
    /** Yaw in degrees: positive when the face turns towards the image's right side. */
    val headEulerAngleY: Float,
    /** Null unless the detector was built with CLASSIFICATION_MODE_ALL. */
    val smilingProbability: Float?,
    val leftEyeOpenProbability: Float?,
    val rightEyeOpenProbability: Float?
)
