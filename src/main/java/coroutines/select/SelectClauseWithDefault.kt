package coroutines.select

/** A select clause that also carries a handler for the default branch. */
internal interface SelectClauseWithDefault
