package campaign

import model.Dimension

/** The device's size and system bar heights, in pixels, that an in-app is laid out for. */
class ViewCreationMeta(
    val deviceDimensions: Dimension,
    val statusBarHeight: Int,
    val navigationBarHeight: Int
)
