// Stand-in for the MoEngage in-app SDK's rating bar widget (the SDK is not served by Maven Central).
package com.moengage.inapp.internal.widgets.ratingbar

import android.content.Context
import android.content.res.ColorStateList
import android.widget.RatingBar
import enums.RatingIcon

/** A RatingBar whose stars take the colour ratingIcons gives for the current rating. */
class MoECustomRatingBar(context: Context, val ratingIcon: RatingIcon) : RatingBar(context) {

    var ratingIcons: Map<Int, Int> = emptyMap()
        set(value) {
            field = value
            tintFor(rating)
        }

    /** RatingBar's indicator flag as a property (RatingBar names its setter setIsIndicator). */
    var isIndicator: Boolean
        @JvmName("isIndicatorFlag") get() = isIndicator()
        @JvmName("setIndicatorFlag") set(value) = setIsIndicator(value)

    init {
        setOnRatingBarChangeListener { _, rating, _ -> tintFor(rating) }
    }

    private fun tintFor(rating: Float) {
        ratingIcons[rating.toInt()]?.let { progressTintList = ColorStateList.valueOf(it) }
    }
}
