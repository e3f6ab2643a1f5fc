package `in`.torvenor.sdk.kyc.offline.ui

import kotlinx.coroutines.delay

// Refocuses the input fields once a second for five seconds, then restarts the session.
internal suspend fun countdownLoop(view: OfflineKycWebView) {
    // Five ticks of 1000 ms each, so the restart comes about five seconds after the call.
    repeat(5) {
        delay(1000)
        view.focusShareCodeField()
        view.focusCaptchaField()
    }
    view.restartSession()
}
