package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Screen tracking configuration.
 *
 * @property isPackageFilteringEnabled whether package filtering is enabled for screen name tracking.
 * @property whitelistedPackages whitelisted package names.
 */
@Serializable
@SerialName("com.moengage.core.config.ScreenNameTrackingConfig")
public class ScreenNameTrackingConfig(
    public val isPackageFilteringEnabled: Boolean,
    public val whitelistedPackages: Set<String>
) {

    /**
     * Companion object.
     */
    public companion object {
        /**
         * Package filtering is disabled, and the whitelisted packages are
         * taken from the default package list.
         *
         * @return [ScreenNameTrackingConfig] object with default values.
         */
        public fun defaultConfig(): ScreenNameTrackingConfig {
            // Positional arguments: false is isPackageFilteringEnabled, and the PackageDefaults
            // list is kept even though filtering is off.
            return ScreenNameTrackingConfig(
                false,
                PackageDefaults.whitelistedPackages()
            )
        }
    }

    override fun toString(): String {
        // Packages are joined with ", " in the set's own iteration order; an empty set prints
        // nothing after the equals sign.
        return "(isPackageFilteringEnabled=$isPackageFilteringEnabled, whitelistedPackages=${whitelistedPackages.joinToString()})"
    }
}
