/*
 * Supplies empty defaults. Every function returns an empty collection and never null, even though
 * two of them declare a nullable type.
 */
package config

/** Packages whose screens are tracked when screen-name package filtering is on. None by default. */
object PackageDefaults {
    fun whitelistedPackages(): Set<String> = emptySet()
}

/** Activity names opted out of tracking and in-apps by default besides the caller's: none. */
object DefaultOptOuts {
    fun names(): Collection<String> = emptyList()
}

/** An activity set with no entries, the default for TrackingConfig. */
object ActivityFilters {
    fun emptyActivities(): Set<Class<*>>? = emptySet()
}

fun defaultOptOutActivities(): Set<Class<Any>>? = emptySet()
