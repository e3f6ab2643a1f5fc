/*
 * Event whose type goes to BaseEvent and whose payload is InAppData.
 */
package app.events

import app.base.BaseEvent
import app.base.EventType
import app.model.InAppData

class InAppEvent(eventType: EventType, val inAppData: InAppData) : BaseEvent(eventType)
