package customrating

import campaign.InAppComponent
import style.CustomRatingStyle

/** A rating widget: its style and the colour of the icons for each rating value. */
class CustomRatingComponent(style: CustomRatingStyle, val ratingIcons: Map<Int, Int>) : InAppComponent(style)
