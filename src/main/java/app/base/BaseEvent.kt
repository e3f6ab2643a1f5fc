/*
 * Tags each event with one of three kinds: account, click or in-app.
 */
package app.base

/** An event handed to listeners, with its type. */
open class BaseEvent(val eventType: EventType)

enum class EventType {
    ACCOUNT,
    CLICK,
    IN_APP
}
