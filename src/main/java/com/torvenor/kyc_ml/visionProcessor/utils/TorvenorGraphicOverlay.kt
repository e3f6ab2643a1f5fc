package com.torvenor.kyc_ml.visionProcessor.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.common.internal.Preconditions
import mlgraphics.OverlayGraphic

/** A view which renders a series of custom graphics to be overlayed on top of an associated preview ***(i.e., the camera preview)***. Graphics can be added to it or cleared, which invalidates the view. */
class TorvenorGraphicOverlay(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Guards the graphics set and the preview fields. postInvalidate lets add and clear run off
     * the UI thread while onDraw reads on it.
     */
    private val lock = Any()

    private var flipped: Boolean = false
    private var previewWidth: Int = 0
    internal var widthScaleFactor = 1f
    private var previewHeight: Int = 0
    internal var heightScaleFactor = 1f
    internal var facing = 0
    /**
     * A set, so adding an equal graphic twice draws it only once.
     */
    private val graphics = mutableSetOf<OverlayGraphic>()

    private var offsetX = 0f
    private var offsetY = 0f
    private val transformMatrix = Matrix()
    /**
     * Setting new source info makes this true, and the next draw rebuilds the matrix.
     */
    private var transformDirty = true

    /** Removes all graphics from the overlay.*/
    fun clearGraphics() {
        synchronized(lock) {
            graphics.clear()
        }
        postInvalidate()
    }

    /** Adds a graphic to the overlay.*/
    fun addGraphic(graphic: OverlayGraphic) {
        synchronized(lock) {
            graphics += graphic
        }
        postInvalidate()
    }

    /** Sets the camera attributes for size and facing direction, which informs how to transform image coordinates later.*/
    fun setPreviewInfo(previewWidth: Int, previewHeight: Int, facing: Int) {
        synchronized(lock) {
            this.previewWidth = previewWidth
            this.previewHeight = previewHeight
            this.facing = facing
        }
    }

    /** Sets the source information of the bitmap.
     * @param previewWidth The width of the bitmap.
     * @param previewHeight The height of the bitmap.
     * @param isFlipped Flag indicating whether the bitmap needs to be flipped.
     */
    fun setImageSourceInfo(previewWidth: Int, previewHeight: Int, isFlipped: Boolean) {
        Preconditions.checkState(previewWidth > 0, "image width must be positive")
        Preconditions.checkState(previewHeight > 0, "image height must be positive")
        synchronized(lock) {
            this.previewWidth = previewWidth
            this.previewHeight = previewHeight
            flipped = isFlipped
            transformDirty = true
        }
        postInvalidate()
    }

    /** Recomputes the image-to-view transform matrix when it is marked dirty. */
    fun updateTransformationMatrix() {
        // Does nothing until a positive source size is known, which keeps the aspect ratio from
        // dividing by zero.
        if (!transformDirty || previewWidth <= 0 || previewHeight <= 0) {
            return
        }
        val viewAspectRatio = width.toFloat() / height
        val imageAspectRatio = previewWidth.toFloat() / previewHeight
        offsetX = 0f
        offsetY = 0f
        // The image is scaled to fill the view, and the overflow is centred and cropped. For
        // example, a 1080x1920 view (0.5625) and a 480x640 image (0.75) take this else branch:
        // scale 1920/640 = 3, so offsetX = (1440 - 1080)/2 = 180.
        val scale: Float
        if (viewAspectRatio > imageAspectRatio) {
            scale = width.toFloat() / previewWidth
            offsetY = (width / imageAspectRatio - height) / 2
        } else {
            scale = height.toFloat() / previewHeight
            offsetX = (height * imageAspectRatio - width) / 2
        }
        transformMatrix.reset()
        transformMatrix.setScale(scale, scale)
        transformMatrix.postTranslate(-offsetX, -offsetY)
        if (flipped) {
            // The mirror runs about the view's vertical centre line, after scaling and offset.
            transformMatrix.postScale(-1f, 1f, width / 2f, height / 2f)
        }
        transformDirty = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(lock) {
            if (previewWidth != 0 && previewHeight != 0) {
                // Both factors are plain per-axis ratios on each draw; the uniform fill scale of
                // the call below goes only into the transform matrix.
                widthScaleFactor = width.toFloat() / previewWidth.toFloat()
                heightScaleFactor = height.toFloat() / previewHeight.toFloat()
            }
            updateTransformationMatrix() // Recompute if dirty
            // Drawing holds the lock, so add and clear from other threads wait for the frame to
            // finish.
            for (graphic in graphics) {
                graphic.draw(canvas)
            }
        }
    }
}
