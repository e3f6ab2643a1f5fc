/*
 * @Volatile lets a replaced config reach other threads' getConfig at once.
 */
package config

/** The in-app settings in force. */
object ConfigManager {

    @Volatile
    var javascriptConfig: JavascriptConfig = JavascriptConfig.getDefault()

    fun getConfig(): JavascriptConfig = javascriptConfig
}
