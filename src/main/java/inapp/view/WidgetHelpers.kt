/*
 * Turns in-app style values into device pixels: sizes and margins are percentages of the device
 * dimensions, borders are scaled by density, and gravity centres a widget across its parent's
 * axis. Conversions truncate toward zero.
 */
package inapp.view

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import com.moengage.inapp.internal.widgets.ratingbar.MoECustomRatingBar
import enums.ParentOrientation
import model.Dimension
import model.SdkInstance
import style.Border
import style.InAppStyle
import style.Margin

/** The widget's size on this device: its width is a percentage of the device width. */
internal fun transformViewDimension(deviceDimensions: Dimension, style: InAppStyle): Dimension =
    Dimension((style.width * deviceDimensions.width / 100).toInt(), (style.height * deviceDimensions.height / 100).toInt())

/** Centres the widget across its parent's orientation. */
internal fun updateLayoutGravity(layoutParams: LinearLayout.LayoutParams, parentOrientation: ParentOrientation, style: InAppStyle) {
    // Replaces any gravity already set: a vertical parent centres the widget horizontally, a
    // horizontal one centres it vertically.
    layoutParams.gravity = when (parentOrientation) {
        ParentOrientation.VERTICAL -> Gravity.CENTER_HORIZONTAL
        ParentOrientation.HORIZONTAL -> Gravity.CENTER_VERTICAL
    }
}

/**
 * Pixel offsets from transformMargin: a 5% left margin on a 1080-pixel-wide device gives 54, and a
 * 2% top margin on a 2340-pixel-high device gives 46.
 */
internal class Spacing(val left: Int, val top: Int, val right: Int, val bottom: Int)

/** A margin in pixels from percentages of the device width and height. */
internal fun transformMargin(sdkInstance: SdkInstance, deviceDimensions: Dimension, margin: Margin): Spacing =
    Spacing(
        (margin.left * deviceDimensions.width / 100).toInt(),
        (margin.top * deviceDimensions.height / 100).toInt(),
        (margin.right * deviceDimensions.width / 100).toInt(),
        (margin.bottom * deviceDimensions.height / 100).toInt()
    )

internal fun applyBorder(border: Border, drawable: GradientDrawable, density: Float) {
    /**
     * Width and radius are scaled by density: width 2 at density 2.75 gives 5 pixels after
     * truncation, while the radius keeps its fraction.
     */
    drawable.setStroke((border.width * density).toInt(), border.color)
    drawable.cornerRadius = (border.radius * density).toFloat()
}

internal fun MoECustomRatingBar.applyBackgroundDrawable(drawable: GradientDrawable, templateType: String) {
    background = drawable
}
