package `in`.torvenor.sdk.gateway.model

import androidx.annotation.Keep

/**
 * An object registered on the WebView under name, for the page's script to call.
 */
@Keep
class JSInterface(val name: String, val interfaceObject: Any)
