/*
 * The one action HtmlJavaScriptInterface sends when the page dismisses itself.
 */
package types

enum class ActionType {
    DISMISS
}
