package app.model

/** Attributes of an account event. */
data class EventDetails(val attributes: Map<String, Any?>)

/** The campaign and widget a click came from. */
data class ClickData(val campaignId: String, val widgetId: Int)

/** The in-app campaign an InAppEvent is about. */
data class InAppData(val campaignId: String)
