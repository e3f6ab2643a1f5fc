/*
 * Maps each UPI service to the navigation graph resource that the payment activity loads for it.
 */
package nav

import com.torvenor.sdk.R

/**
 * Navigation graph of each UPI service, handed to TorvenorPaymentActivity as the extra "navigation".
 */
object NavigationType {
    val MANDATE_NAVIGATION = R.navigation.mandate_nav_graph
    val REVERSE_PENNY_DROP_NAVIGATION = R.navigation.reverse_penny_drop_nav_graph
}
