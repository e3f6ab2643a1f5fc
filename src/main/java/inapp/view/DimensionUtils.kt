/*
 * Forwards to transformViewDimension, which scales the screen size by the container style's width
 * and height percentages.
 */
package inapp.view

import model.Dimension
import style.ContainerStyle

internal object DimensionUtils {

    /** The campaign's size on this screen, from its container style's percentages (a new object). */
    fun campaignDimension(screenDimension: Dimension, containerStyle: ContainerStyle): Dimension =
        transformViewDimension(screenDimension, containerStyle)
}
