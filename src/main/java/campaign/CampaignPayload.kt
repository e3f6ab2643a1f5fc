package campaign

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

/** A native (nudge) in-app made of widgets. */
class NudgePayload(campaignId: String, templateType: String) : CampaignPayload(campaignId, templateType)

/** A margin in pixels. */
data class ContainerMargin(val left: Int, val right: Int, val top: Int, val bottom: Int)
