/*
 * A mutable, serializable set of theme values that can travel as an Intent extra; every string
 * field starts null and both colour ids start at 0.
 */
package `in`.torvenor.sdk.gateway.model

import androidx.annotation.Keep

import java.io.Serializable

/**
 * Colours and font of the flow. primaryColor and secondaryColor are colour resource ids (0 = unset);
 * the hex strings are used when no id is set.
 */
@Keep
class TorvenorTheme : Serializable {
    var primaryColor: Int = 0
    var secondaryColor: Int = 0
    var primaryColorHex: String? = null
    var secondaryColorHex: String? = null
    var fontFamily: String? = null
    var fontUrl: String? = null
    var fontFormat: String? = null
}
