/*
 * Event whose type goes to BaseEvent and whose payload is ClickData.
 */
package app.events

import app.base.BaseEvent
import app.base.EventType
import app.model.ClickData

class ClickEvent(eventType: EventType, val clickData: ClickData) : BaseEvent(eventType)
