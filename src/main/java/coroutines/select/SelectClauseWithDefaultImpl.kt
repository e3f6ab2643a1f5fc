/*
 * Bundles a clause value with two required three-argument handlers and an optional third, which is
 * null unless given.
 */
package coroutines.select

@PublishedApi
internal class SelectClauseWithDefaultImpl public constructor(
    @JvmField
    public val value: Any?,
    @JvmField
    public val firstHandler: Function3<Any?, Any?, Any?, Any?>,
    @JvmField
    public val secondHandler: Function3<Any?, Any?, Any?, Any?>,
    @JvmField
    public val thirdHandler: Function3<Any?, Any?, Any?, Any?>? = null
): SelectClauseWithDefault
