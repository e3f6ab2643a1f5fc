package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Notification configuration.
 *
 * @property smallIcon small icon resource id.
 * @property largeIcon large icon resource id.
 * @property notificationColor notification color.
 * @property isMultipleNotificationInDrawerEnabled whether multiple notifications may be shown in the drawer.
 * @property isBuildingBackStackEnabled whether a back stack is built when a notification is opened.
 * @property isLargeIconDisplayEnabled whether the large icon is displayed.
 */
@Serializable
@SerialName("com.moengage.core.config.NotificationConfig")
public class NotificationConfig(
    public val smallIcon: Int,
    public val largeIcon: Int,
    public val notificationColor: Int,
    public val isMultipleNotificationInDrawerEnabled: Boolean,
    public val isBuildingBackStackEnabled: Boolean,
    public val isLargeIconDisplayEnabled: Boolean,
) {
    /**
     * Companion object.
     */
    public companion object {
        /**
         * Icons and color are unset, multiple notifications in the drawer are disabled,
         * back stack building and large icon display are enabled.
         *
         * @return [NotificationConfig] object with default values.
         */
        public fun getDefault(): NotificationConfig {
            // Built fresh on every call, so callers never share one default instance. The color
            // also takes DEFAULT_ICON, so -1 marks it unset just like both icons.
            return NotificationConfig(
                smallIcon = DEFAULT_ICON,
                largeIcon = DEFAULT_ICON,
                notificationColor = DEFAULT_ICON,
                isMultipleNotificationInDrawerEnabled = false,
                isBuildingBackStackEnabled = true,
                isLargeIconDisplayEnabled = true,
            )
        }

        /**
         * Marks an unset value; shared by smallIcon, largeIcon and notificationColor.
         */
        private const val DEFAULT_ICON = -1
    }

    override fun toString(): String {
        // Output has no class name prefix, so nested inside PushConfig's text it appears only as a
        // parenthesised field list.
        return "(smallIcon=$smallIcon, largeIcon=$largeIcon, notificationColor=$notificationColor," +
                "isMultipleNotificationInDrawerEnabled=$isMultipleNotificationInDrawerEnabled, " +
                "isBuildingBackStackEnabled=$isBuildingBackStackEnabled, " +
                "isLargeIconDisplayEnabled=$isLargeIconDisplayEnabled)"
    }
}
