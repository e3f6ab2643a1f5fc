/*
 * Defines the shared no-op handler and distinct Symbol markers for registration, completion,
 * cancellation, a missing result and a first clause parameter; the suppression lets this module
 * use kotlinx's internal Symbol.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines.select

import kotlinx.coroutines.internal.Symbol

// Handler that ignores its arguments and yields no result.
internal val DEFAULT_HANDLER: Function3<Any?, Any?, Any?, Any?> = { _, _, _ -> null }

@JvmField
internal val STATE_REG = Symbol("STATE_REG")

@JvmField
internal val STATE_COMPLETED = Symbol("STATE_COMPLETED")

@JvmField
internal val STATE_CANCELLED = Symbol("STATE_CANCELLED")

@JvmField
internal val NO_RESULT = Symbol("NO_RESULT")

@JvmField
internal val PARAM_CLAUSE_0 = Symbol("PARAM_CLAUSE_0")
