// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common is not served): a bitmap with its rotation.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmap: Bitmap, val rotationDegrees: Int) {

    /** Width and height of the image once turned upright. */
    val width: Int get() = if (rotationDegrees % 180 == 0) bitmap.width else bitmap.height
    val height: Int get() = if (rotationDegrees % 180 == 0) bitmap.height else bitmap.width

    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage = InputImage(bitmap, rotationDegrees)
    }
}
