/*
 * Bundles a clause value with a required handler and an optional second one; every instance also
 * exposes DEFAULT_HANDLER.
 */
package coroutines.select

@PublishedApi
internal class SelectClauseImpl public constructor(
    @JvmField
    public val value: Any?,
    @JvmField
    public val firstHandler: Function3<Any?, Any?, Any?, Any?>,
    @JvmField
    public val secondHandler: Function3<Any?, Any?, Any?, Any?>? = null
): SelectClause {
    @JvmField
    val defaultHandler = DEFAULT_HANDLER
}
