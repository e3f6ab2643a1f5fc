package style

import types.DisplayMode

/** A campaign container's style, with how a video in it is first displayed. */
class ContainerStyle(
    height: Double,
    width: Double,
    margin: Margin,
    val displaySize: DisplayMode
) : InAppStyle(height, width, margin)
