/*
 * Carries tracking switches and the activities excluded from tracking, with encoding handled by a
 * custom serializer. Construction turns the given activity classes into names and merges in the
 * default opt-out names.
 */
package config

import serializer.TrackingConfigSerializer
import kotlinx.serialization.Serializable

@Serializable(with = TrackingConfigSerializer::class)
class TrackingConfig(
    val isCarrierTrackingEnabled: Boolean,
    val isDeviceAttributeTrackingEnabled: Boolean,
    val optOutActivities: Set<Class<*>>?,
    val screenNameTrackingConfig: ScreenNameTrackingConfig
) {

    /**
     * Uses the default screen name tracking config.
     */
    constructor(
        isCarrierTrackingEnabled: Boolean,
        isDeviceAttributeTrackingEnabled: Boolean,
        optOutActivities: Set<Class<*>>?
    ) : this(
        isCarrierTrackingEnabled,
        isDeviceAttributeTrackingEnabled,
        optOutActivities,
        ScreenNameTrackingConfig.defaultConfig()
    )

    /**
     * Declared above init because initializers run in source order; as a set, a repeated name is
     * kept once.
     */
    internal val optedOutActivityNames = mutableSetOf<String>()

    init {
        // A null set adds nothing here, but the defaults below are still added.
        optOutActivities?.forEach {
            optedOutActivityNames.add(it.name)
        }
        optedOutActivityNames.addAll(DefaultOptOuts.names())
    }

    override fun toString(): String {
        return "(isCarrierTrackingEnabled=$isCarrierTrackingEnabled, isDeviceAttributeTrackingEnabled=$isDeviceAttributeTrackingEnabled, optedOutActivityNames=$optedOutActivityNames,screenNameTrackingConfig=$screenNameTrackingConfig)"
    }

    companion object {
        fun defaultConfig(): TrackingConfig {
            return TrackingConfig(
                true,
                true,
                ActivityFilters.emptyActivities(),
                ScreenNameTrackingConfig.defaultConfig()
            )
        }
    }
}
