/*
 * Builds a set of opted-out activity class names from the given classes, plus a flag for showing
 * in-app content in a new activity. The init block always adds the names from DefaultOptOuts,
 * whether or not callers pass classes. OptOutActivitiesSerializer handles serialization in place
 * of the generated serializer.
 */
package config

import kotlinx.serialization.Serializable
import serializers.OptOutActivitiesSerializer

@Serializable(with = OptOutActivitiesSerializer::class)
class OptOutActivitiesConfig(
    val optOutActivities: Set<Class<Any>>?,
    val isShowInAppInNewActivityEnabled: Boolean
) {

    /**
     * Filled once during init; as a set, a name that appears both in the caller's classes and in
     * the defaults is kept only once.
     */
    val activityNames = mutableSetOf<String>()

    init {
        // A null set adds nothing here, but the defaults below are still added.
        optOutActivities?.forEach {
            activityNames.add(it.name)
        }
        activityNames.addAll(DefaultOptOuts.names())
    }

    /**
     * Leaves out isShowInAppInNewActivityEnabled.
     */
    override fun toString(): String {
        return "(optOutActivities=$optOutActivities, activityNames=$activityNames)"
    }

    companion object {
        fun getDefault(): OptOutActivitiesConfig {
            return OptOutActivitiesConfig(defaultOptOutActivities(),false)
        }
    }
}
