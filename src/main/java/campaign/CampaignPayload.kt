/*
 * Models the in-app campaign payloads. CampaignPayload holds the id and template type shared by
 * every kind; HtmlPayload adds the page content and an optional asset map; NudgePayload adds a
 * container style with a default. ContainerMargin is a separate integer margin that none of these
 * classes refers to.
 */
package campaign

import style.ContainerStyle
import style.Margin
import types.DisplayMode

/** An in-app campaign as the server sends it: its id and its template type. */
open class CampaignPayload(val campaignId: String, val templateType: String)

/** An HTML in-app: the page and the assets it loads, by file name and URL. */
class HtmlPayload(
    campaignId: String,
    templateType: String,
    val htmlContent: String,
    val htmlAssets: HtmlAssets?
) : CampaignPayload(campaignId, templateType)

class HtmlAssets(val assets: Map<String, String>)

/** A native (nudge) in-app made of widgets, in a container as wide as the screen unless styled. */
class NudgePayload(
    campaignId: String,
    templateType: String,
    val containerStyle: ContainerStyle = ContainerStyle(0.0, 100.0, Margin(0.0, 0.0, 0.0, 0.0), DisplayMode.MINIMISED)
) : CampaignPayload(campaignId, templateType)

/** A margin in pixels. */
data class ContainerMargin(val left: Int, val right: Int, val top: Int, val bottom: Int)
