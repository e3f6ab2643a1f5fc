package coroutines.select

/** A clause of a select: holds a value and the handlers to run with it. */
internal interface SelectClause
