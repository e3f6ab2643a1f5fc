/*
 * Style values for in-app widgets: a base size-and-margin style, margin and border values, and a
 * rating style that adds an optional border and a star count.
 */
package style

/** A widget's size as percentages of the device width and a height in dp, and its margin. */
open class InAppStyle(val height: Double, val width: Double, val margin: Margin)

/** Margins as percentages of the device width (left, right) and height (top, bottom). */
class Margin(val left: Double, val right: Double, val top: Double, val bottom: Double)

/** A border: width and corner radius in dp, and its colour. */
class Border(val color: Int, val radius: Double, val width: Double)

class CustomRatingStyle(
    height: Double,
    width: Double,
    margin: Margin,
    val border: Border?,
    val numberOfStars: Int
) : InAppStyle(height, width, margin)
