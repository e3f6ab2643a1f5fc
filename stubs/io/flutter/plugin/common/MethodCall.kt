// Stand-in for Flutter's MethodCall (Flutter's embedding is not served): a method name and its arguments.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {

    /**
     * Arguments that are not a Map give null and false here, while Flutter's MethodCall also reads
     * a JSONObject and throws ClassCastException for other types.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?

    fun hasArgument(key: String): Boolean = (arguments as? Map<*, *>)?.containsKey(key) ?: false
}
