/*
 * Holds a single flag saying whether JavaScript is enabled; getDefault turns it on.
 */
package config

class JavascriptConfig(
    val isJavascriptEnabled: Boolean
) {

    override fun toString(): String {
        return "JavascriptConfig(isJavascriptEnabled=$isJavascriptEnabled)"
    }

    companion object {
        fun getDefault() = JavascriptConfig(true)
    }

}
