/*
 * A fun interface, so a Kotlin lambda can serve as the handler.
 */
package controller

/**
 * Handles the image button beside the captcha.
 */
fun interface KycController {
    fun onImageButtonClick()
}
