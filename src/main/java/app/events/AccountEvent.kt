/*
 * Event carrying account metadata and optional details, with its type passed to BaseEvent.
 */
package app.events

import app.account.AccountMeta
import app.base.BaseEvent
import app.base.EventType
import app.model.EventDetails

class AccountEvent(
    eventType: EventType,
    val accountMeta: AccountMeta,
    val accountDetails: EventDetails?
) : BaseEvent(eventType)
