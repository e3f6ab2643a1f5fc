/*
 * Wraps one ActionType as a value, so two Actions are equal exactly when their types are.
 */
package action

import types.ActionType

data class Action(val actionType: ActionType)
