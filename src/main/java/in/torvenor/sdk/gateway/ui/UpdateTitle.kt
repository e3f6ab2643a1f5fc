/*
 * Shows the given text as the loading message.
 */
package `in`.torvenor.sdk.gateway.ui

suspend fun updateTitle(fragment: WebviewFragment, text: String) {
    fragment.binding?.loadingMessage?.text = text
}
