/*
 * Turns a custom-rating widget description into an interactive star rating bar for a LinearLayout
 * parent. Its size comes from the widget's style scaled to the device. For non-intrusive templates
 * the width is narrowed by the space the caller reserves. Gravity and margins are derived from the
 * parent orientation and style. Its background is a gradient drawable carrying the optional
 * border.
 */
package inapp.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import campaign.InAppWidget
import campaign.NudgePayload
import campaign.ViewCreationMeta
import com.moengage.inapp.internal.widgets.ratingbar.MoECustomRatingBar
import customrating.CustomRatingComponent
import enums.ParentOrientation
import enums.RatingIcon
import model.Dimension
import model.SdkInstance
import style.CustomRatingStyle

internal class RatingWidgetCreator(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val viewCreationMeta: ViewCreationMeta,
    private val payload: NudgePayload,
    private val density: Float
) {

    private val logTag = "InApp_8.6.0_WidgetCreator"

    /**
     * The widget's component and style must be the custom-rating types, or the casts below throw.
     */
    fun createCustomRatingBar(
        widget: InAppWidget,
        parentOrientation: ParentOrientation,
        toExclude: Dimension
    ): MoECustomRatingBar {
        sdkInstance.logger.log {
            "$logTag createCustomRatingBar() : Will create rating widget: $widget"
        }

        val ratingBar = MoECustomRatingBar(context, RatingIcon.STAR)
        // Not an indicator, so the user can set the rating; stepSize 1 limits it to whole stars.
        ratingBar.isIndicator = false

        val style = widget.component.style as CustomRatingStyle

        ratingBar.apply {
            numStars = style.numberOfStars
            stepSize = 1F
            ratingIcons = (widget.component as CustomRatingComponent).ratingIcons
        }

        // Width comes from transformViewDimension against the device size. Height is the style
        // height times density, truncated: 40 × 2.75 gives 110 px.
        val campaignDimensions =
            Dimension(
                transformViewDimension(
                    viewCreationMeta.deviceDimensions,
                    style
                ).width,
                (style.height * density).toInt()
            )
        // Non-intrusive templates subtract the excluded width, so 600 − 80 gives 520. Other
        // templates keep the full width.
        if (payload.templateType == "NON_INTRUSIVE") {
            campaignDimensions.width -= toExclude.width
        }

        sdkInstance.logger.log {
            "$logTag createCustomRatingBar() : Campaign dimensions: $campaignDimensions"
        }

        val layoutParams =
            LinearLayout.LayoutParams(campaignDimensions.width, campaignDimensions.height).apply {
                updateLayoutGravity(
                    this,
                    parentOrientation,
                    style
                )
                val margin = transformMargin(
                    sdkInstance,
                    viewCreationMeta.deviceDimensions,
                    style.margin
                )
                this.setMargins(
                    margin.left,
                    margin.top,
                    margin.right,
                    margin.bottom
                )
            }

        ratingBar.layoutParams = layoutParams

        // The drawable is created and applied even when the style has no border; only the border
        // step is skipped.
        val gradientDrawable = GradientDrawable()

        style.border?.let { border ->
            applyBorder(
                border,
                gradientDrawable,
                density
            )
        }

        ratingBar.applyBackgroundDrawable(
            gradientDrawable,
            payload.templateType
        )

        sdkInstance.logger.log {
            "$logTag createCustomRatingBar() : MoECustomRatingBar created successfully."
        }

        return ratingBar
    }
}
