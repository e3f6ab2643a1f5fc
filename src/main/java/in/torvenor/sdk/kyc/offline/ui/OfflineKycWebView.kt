/*
 * Runs the portal's offline eKYC web flow inside a WebView and turns it into native screens. It
 * loads the base page, then injects JavaScript that clicks page buttons, attaches keyup listeners
 * and MutationObservers, and calls back through the UIDAIListener bridge into the
 * @JavascriptInterface methods. Values reported by the page (Aadhaar number, captcha image and
 * text, OTP, share code, messages) go into the activity-scoped OtpViewModel, and the native
 * screens call back through OfflineKycListener methods that click the page's submit buttons. Most
 * polling loops sit in their own Job field, so starting one again cancels the earlier run.
 * restartSession and reloadPage reset the page, and the flow ends in sendResult with code 1001 or
 * 1002.
 */
package `in`.torvenor.sdk.kyc.offline.ui

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import `in`.torvenor.sdk.gateway.model.JSInterface
import `in`.torvenor.sdk.gateway.ui.WebviewFragment
import `in`.torvenor.sdk.gateway.viewmodel.WebViewModel
import `in`.torvenor.sdk.kyc.offline.OkycScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okyc.R
import offlinekyc.OfflineKycListener
import offlinekyc.ZipFileHelper
import viewmodel.OtpViewModel
import java.io.ByteArrayInputStream

/**
 * It is both the page driver and the OfflineKycListener registered on the shared OtpViewModel in
 * onCreate, so actions on the native screens arrive here.
 */
internal class OfflineKycWebView : WebviewFragment(), OfflineKycListener {
    /**
     * Only restartSession increments this, and nothing here resets it. Both restartSession and
     * onReceivedError compare it against 3 to decide between retrying and failing.
     */
    private var errorCount = 0

    /**
     * Scoped to the activity so the native Aadhaar, captcha, OTP and share code screens read and
     * write the same state. NewInstanceFactory needs a no-argument constructor on OtpViewModel.
     */
    private val kycViewModel: OtpViewModel by activityViewModels { ViewModelProvider.NewInstanceFactory() }

    /** The driver's own page model, so a host page's WebviewFragment keeps its own. */
    override val viewModel: WebViewModel by viewModels()

    /**
     * Each Job holds one running loop. Keeping it lets a later start, or a callback that shows the
     * loop has done its work, cancel it so two copies of the same loop do not act on the page at
     * once.
     */
    private var loginJob: Job? = null
    private var restartJob: Job? = null
    private var cardPollJob: Job? = null
    private var reloadJob: Job? = null
    private var captchaJob: Job? = null
    private var loginErrorJob: Job? = null
    private var otpPollJob: Job? = null
    private var shareCodeRetryJob: Job? = null
    private var timeoutJob: Job? = null
    private var aadhaarRetryJob: Job? = null
    private var captchaListenerJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.loadingMessage.value = getString(R.string.okyc_loading_message)
        // Every injected script calls UIDAIListener.<method>, so this name must match them. It is
        // added before onViewCreated loads the first page.
        viewModel.jsInterfaces.add(JSInterface("UIDAIListener", this))
        // Registers this fragment so native screen events reach the OfflineKycListener overrides
        // below.
        kycViewModel.setListener(this)
        viewModel.setCancelMessage(R.string.okyc_cancel_message)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // reloadPage also acts as a watchdog. If no page finishes within 10 s, it reloads, and
        // onPageFinished cancels it.
        viewModel.url.value = baseUrl
        reloadPage()
    }

    override fun onPageFinished(url: String?) {
        super.onPageFinished(url)

        if (url == null) return
        // Any finished page counts as progress, so the reload watchdog is stopped.
        reloadJob?.cancel()

        // The redirect check must come before the plain domain check, because the redirect URL
        // also contains that domain and would otherwise start the login clicker.
        if (url.contains("myaadhaar.uidai.gov.in/auth/redirect")) {
            watchServiceCards()
        } else if (url.contains("myaadhaar.uidai.gov.in")) {
            loginJob?.cancel()
            loginJob = lifecycleScope.launch(Dispatchers.Main) {
                clickLoginRepeatedly()
            }
        } else if (url.contains("failed", true) ||
            url.contains("invalidsession", true)
        ) {
            restartSession()
        } else if (url.contains("tathya.uidai.gov.in")) {
            // On the login page, start watching the login error element. A later OTP request
            // restarts this watcher.
            if (url.contains("/access/login")) {
                loginErrorJob?.cancel()
                loginErrorJob = lifecycleScope.launch(Dispatchers.Main) {
                    observeLoginErrors(20)
                }
            }
            // Reaching this domain means the login click worked, so the clicker stops.
            loginJob?.cancel()
        }

        // Launched for every finished page and not stored, so nothing cancels it. Two seconds
        // later it reports a body shorter than 500 characters as a broken page.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(2000)

            binding?.webView?.loadUrl("javascript:window.onload = (function(){var htmlBody = document.body.innerHTML;if(!htmlBody || htmlBody.length < 500){UIDAIListener.onHTMLError()};}) ();")
        }
    }

    @JavascriptInterface
    fun onHTMLError() {
        // Reached from the body-length check. A near-empty page restarts the session.
        restartSession()
    }

    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        // restartSession raises errorCount, so while it is at most 3, each error waits 4 s and
        // restarts. Once restarts have pushed the count to 4, the error goes to the base handler.
        // The restart at that point has already sent a failure.
        if (errorCount <= 3) {
            lifecycleScope.launch(Dispatchers.Main) {
                delay(4000)
                restartSession()
            }
        } else {
            super.onReceivedError(errorCode, description, failingUrl)
        }
    }

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // The page's answer to the share code submit ends its 20 s timeout.
        timeoutJob?.cancel()
        // A download with no URL is treated as a broken page rather than a failure.
        if (url != null) {
            // The payload after the data URL prefix is Base64. A url without that prefix has no
            // second part, so parts[1] throws, and that is reported as a failure like a decoding
            // error.
            val separator = if (url.contains("data:application/pdf;base64,")) {
                "data:application/pdf;base64,"
            } else {
                "data:text/plain;base64,"
            }

            // For example, a data URL with the PDF prefix splits into an empty first part and the
            // Base64 payload.
            val parts = url.split(separator)
            try {
                val inputStream = ByteArrayInputStream(
                    Base64.decode(
                        parts[1],
                        Base64.DEFAULT
                    )
                )
                // The decoded bytes are copied into a file from ZipFileHelper, and its Uri is
                // returned with code 1001.
                val file = ZipFileHelper.createFile(context)
                ZipFileHelper.copy(inputStream, file)
                inputStream.close()
                val uri = Uri.fromFile(file)
                sendResult(
                    1001,
                    "Success",
                    uri
                )
            } catch (e: Exception) {
                // Any decode, index or file error ends the flow with the generic failure result.
                notifyFailure()
            }
        } else {
            restartSession()
        }
    }

    override fun shouldInterceptRequest(
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.shouldInterceptRequest(request, errorResponse)
        // A captcha request means the Aadhaar form is on screen. This starts three loops: fetch
        // the captcha image, attach the Aadhaar listener, and attach the captcha listener. Each
        // loop is cancelled by the bridge call it waits for.
        if ("${request?.url}".contains("generateCaptcha", true)) {
            captchaJob?.cancel()
            captchaJob = lifecycleScope.launch {
                pollCaptcha()
            }

            aadhaarRetryJob?.cancel()
            aadhaarRetryJob = lifecycleScope.launch {
                // Five tries, 1 s apart. The first try that attaches the listener makes the script
                // call aadhaarNumber(''), which cancels this job.
                repeat(5) {
                    delay(1000)
                    focusAadhaarField()
                    injectAadhaarListener()
                }
            }

            captchaListenerJob?.cancel()
            // Only one attempt. If the captcha field is not in the page yet, the script throws and
            // no listener is attached.
            captchaListenerJob = lifecycleScope.launch {
                injectCaptchaListener()
            }
        } else if("${request?.url}".contains("tathya.uidai.gov.in", false)
            && "${request?.url}".contains("generateOTPForOAuth", false)) {
            // After the OTP request, watch the login errors and the OTP status message. A request
            // made again (a resend) replaces the polls of the one before.
            loginErrorJob?.cancel()
            loginErrorJob = lifecycleScope.launch(Dispatchers.Main) {
                observeLoginErrors(20)
            }
            otpPollJob?.cancel()
            otpPollJob = lifecycleScope.launch(Dispatchers.Main) {
                // The poll reports the OTP status message. messageChange cancels this job on its
                // first report.
                pollOtpStatus()
            }
        }
    }

    override fun onCreateWindow(url: Uri?, resultMsg: Message?) {
        super.onCreateWindow(url, resultMsg)
    }

    /* Pre Processing Web Page*/
    private suspend fun clickLoginRepeatedly() {
        // Ten clicks, 2 s apart (about 20 s). If nothing cancels loginJob in that time, the
        // session restarts.
        repeat(10) {
            delay(2000)
            binding?.webView?.loadUrl("javascript:(function(){var submitBtn = document.getElementsByClassName('button_btn__HeAxz')[0];if(submitBtn){submitBtn.click();}})();")
        }
        restartSession()
    }

    fun watchServiceCards() {
        // A second start replaces the first, so only one card poll runs.
        cardPollJob?.cancel()
        cardPollJob = lifecycleScope.launch(Dispatchers.Main) {
            // Each round searches the service cards for "offline ekyc". The script calls
            // buttonClicked before clicking the card, which cancels this job. If no round finds
            // the card, the session restarts after about 20 s.
            repeat(10) {
                delay(2000)
                binding?.webView?.loadUrl(
                    "javascript:window.onload = (function(){" +
                            "var cards = document.querySelectorAll('.service-card');" +
                            "if(!cards) return;" +
                            " for(let i = 0; i < cards.length; i++){" +
                            "if(cards[i].innerHTML.toLowerCase().includes('offline ekyc')){" +
                            "UIDAIListener.buttonClicked('offline ekyc');" +
                            "cards[i].click();" +
                            "break;" +
                            "}" +
                            "}" +
                            "}) ();"
                )
            }

            restartSession()
        }
    }

    /*UIDAI Aadhaar Card Options*/
    @JavascriptInterface
    fun buttonClicked(button: String) {
        // Bridge calls arrive on a WebView thread, not the main thread. Screen changes in the
        // "offline ekyc" branch are therefore launched on Main.
        if ("login" == button) {
            kycViewModel.loginInProgress.value = true
            loginJob?.cancel()
            // The login page is reloaded with the watchdog running, so it is reloaded again if it
            // never finishes.
            reloadPage()
        } else if ("offline ekyc" == button) {
            cardPollJob?.cancel()
            // Cancelling cardPollJob first stops later rounds from clicking the card again.
            kycViewModel.offlineStarted.value = false
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                kycViewModel.screen.value = OkycScreen.SHARE_CODE
                shareCodeRetryJob?.cancel()
                shareCodeRetryJob = lifecycleScope.launch(Dispatchers.Main) {
                    // Five tries to focus the share code field and attach its listener. The
                    // listener's first shareCode('') call cancels the tries.
                    repeat(5) {
                        delay(1000)
                        focusShareCodeField()
                        injectShareCodeListener()
                    }
                }
            }
        }
    }

    private val baseUrl: String
        get() {
            // Every restart and the first load use this page.
            return "https://myaadhaar.uidai.gov.in"
        }

    fun injectShareCodeListener() {
        // After attaching, the script calls shareCode('') once. That call tells the native side
        // the listener exists and stops the retry loop. If the field is missing, the script
        // returns and nothing is reported.
        binding?.webView?.loadUrl("javascript:(function() {var inputElement = document.getElementsByName('shareCode')[0];if(!inputElement) return;inputElement.addEventListener (        'keyup',        function(event) {            UIDAIListener.shareCode(inputElement.value);        });UIDAIListener.shareCode('');})()")
    }

    fun injectOtpListener() {
        binding?.webView?.loadUrl("javascript:(function() {var inputElement = document.getElementsByName('otp')[0];if(!inputElement) return;inputElement.addEventListener (        'keyup',        function(event) { console.log('OTP Event Key up ', event);             UIDAIListener.getOtp(inputElement.value);        });UIDAIListener.getOtp('');})()")
    }

    fun injectAadhaarListener() {
        // If the class lookup finds nothing, indexing [0].firstChild throws inside the page, so no
        // callback is made and the retry loop tries again.
        binding?.webView?.loadUrl("javascript:(function() {var inputElement = document.getElementsByClassName('form-section__text-field--inner-div')[0].firstChild.childNodes[1];if(!inputElement) return;inputElement.addEventListener (        'keyup',        function(event) { console.log('Aadhaar Event Key up ', event);             UIDAIListener.aadhaarNumber(inputElement.value);        });UIDAIListener.aadhaarNumber('');})()")
    }

    fun injectCaptchaListener() {
        // The same lookup style as the Aadhaar field applies. A missing element throws in the
        // page, and captchaNumber('') is never sent.
        binding?.webView?.loadUrl("javascript:window.onload = (function(){var inputElement = document.getElementsByClassName('form-section__captcha-field')[0].firstChild.firstChild.childNodes[0].childNodes[1];if(!inputElement) return;inputElement.addEventListener (        'keyup',        function(event) {            UIDAIListener.captchaNumber(inputElement.value);        });UIDAIListener.captchaNumber('');})()")
    }

    private fun focusAadhaarField() {
        // The 200 ms delay lets a native screen change settle before the WebView takes focus.
        // Setting a numeric input mode makes the soft keyboard show digits.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(200)
            binding?.webView?.run {
                requestFocus(View.FOCUS_DOWN)
                isFocusable = true
                // If the first lookup throws, the catch branch tries a second page layout for the
                // same input.
                loadUrl(
                    "javascript:window.onload = (function(){" +
                            "var inputElement = document.getElementsByClassName('form-section__text-field--inner-div')[0].firstChild.childNodes[1];" +
                            "var newReadingInputBox = document.getElementsByClassName('form-section__text-field')[0].firstChild.firstChild.childNodes[0].childNodes[1];" +
                            "try {if(inputElement) {inputElement.setAttribute('pattern', '[0-9]*');inputElement.setAttribute('inputmode', 'numeric');inputElement.focus();inputElement.click();}} catch(error) {if(newReadingInputBox) {newReadingInputBox.setAttribute('pattern', '[0-9]*');newReadingInputBox.setAttribute('inputmode', 'numeric');newReadingInputBox.focus();newReadingInputBox.click();}}" +
                            "})();"
                )
            }
        }
    }

    private fun focusOtpField() {
        lifecycleScope.launch(Dispatchers.Main) {
            delay(200)
            binding?.webView?.run {
                requestFocus(View.FOCUS_DOWN)
                isFocusable = true
                // Only acts when the page has an 'otp' input, and marks it numeric before focusing
                // it.
                loadUrl("javascript:window.onload = (function(){var inputElement = document.getElementsByName('otp')[0];if(inputElement) {inputElement.setAttribute('pattern', '[0-9]*');inputElement.setAttribute('inputmode', 'numeric');inputElement.focus();inputElement.click();}})();")
            }
        }
    }

    internal fun focusCaptchaField() {
        lifecycleScope.launch(Dispatchers.Main) {
            delay(200)
            binding?.webView?.run {
                requestFocus(View.FOCUS_DOWN)
                isFocusable = true
                // Selecting the whole current value means the next typed characters replace an old
                // captcha entry.
                loadUrl("javascript:window.onload = (function(){var inputElement = document.getElementsByClassName('form-section__captcha-field')[0].firstChild.firstChild.childNodes[0].childNodes[1];if(!inputElement) return;inputElement.focus();inputElement.setSelectionRange(0, inputElement.value.length);inputElement.click();}) ();")
            }
        }
    }

    internal fun focusShareCodeField() {
        lifecycleScope.launch(Dispatchers.Main) {
            delay(200)
            binding?.webView?.run {
                requestFocus(View.FOCUS_DOWN)
                isFocusable = true
                // The field is looked up by name, so this works no matter where it sits in the
                // page layout.
                loadUrl("javascript:window.onload = (function(){var inputElement = document.getElementsByName('shareCode')[0];if(!inputElement) return;inputElement.setAttribute('pattern','[0-9]*');inputElement.setAttribute('inputmode','numeric');inputElement.focus();inputElement.click();}) ();")
            }
        }
    }

    /**
     * Runs at most 20 rounds, 1 s apart, while otpPolling is true. Once it is false the remaining
     * rounds pass without delay. The resend observer and the OTP listener are attached only after
     * the page reports that the OTP observer exists. A round that finds no OTP message element, or
     * that attaches the observer, reports nothing, so the poll goes on.
     */
    private suspend fun pollOtpStatus() {
        // messageChange sets this to false when the OTP success text arrives. That makes the
        // remaining rounds of the loop do nothing.
        kycViewModel.otpPolling.value = true

        repeat(20) {
            if (kycViewModel.otpPolling.value) {
                delay(1000)
                // The resend observer and OTP listener are attached on each round after the OTP
                // observer exists, not just once.
                if (evaluateOtpObserver())
                    observeResendOtp()

                // If the observer already exists, the current OTP text is reported right away.
                // Otherwise the observer is created, and every later change to the message reports
                // it.
                binding?.webView?.loadUrl(
                    "javascript:window.onload = (function(){" +
                            "var otpMessage = document.getElementsByClassName('form-section__otp-text')[0];" +
                            "if(window.otpChangeObserver) {UIDAIListener.messageChange(null,otpMessage.innerHTML ? otpMessage.innerHTML : null); return;}" +
                            "if (otpMessage){" +
                            "const config = {characterData: true, attributes: true, childList: true, subtree: true };" +
                            "const callback = (mutationList, observer) => {" +
                            "  for (const mutation of mutationList) {" +
                            "      UIDAIListener.messageChange(null , otpMessage.innerHTML ? otpMessage.innerHTML : null);" +
                            "  }" +
                            "};" +
                            "window.otpChangeObserver = new MutationObserver(callback);" +
                            "window.otpChangeObserver.observe(otpMessage, config);" +
                            "}else {console.log('otpMessage not found');}" +
                            "})();"
                )
            }
        }
    }

    suspend fun observeResendOtp() {
        // Returns early if the resend observer is already set, so repeated calls keep one
        // observer.
        binding?.webView?.loadUrl(
            "javascript:window.onload = (function(){" +
                    "var resendOtp = document.getElementsByClassName('form-section__resend-otp-text')[0];" +
                    "if(window.resendOtpObserver){return;}" +
                    "console.log('addResendOtpTimeObserver', resendOtp.innerHTML);" +
                    "const config = {characterData: true, attributes: true, childList: true, subtree: true };" +
                    "const callback = (mutationList, observer) => {" +
                    "  for (const mutation of mutationList) {" +
                    "    console.log('addResendOtpTimeObserverr', resendOtp.innerHTML);" +
                    "  UIDAIListener.resentOtpMessageChange(resendOtp.innerHTML ? resendOtp.innerHTML : null);" +
                    "  }" +
                    "};" +
                    "window.resendOtpObserver = new MutationObserver(callback);" +
                    "window.resendOtpObserver.observe(resendOtp, config);" +
                    "}) ();"
        )
        // Runs even when the resend observer already existed, so the OTP listener script is
        // injected on every call.
        injectOtpListener()
    }

    @JavascriptInterface
    fun resentOtpMessageChange(resentOtpMessage: String?) {
        // A null report, from an empty resend element, leaves the countdown as it is.
        if (resentOtpMessage == null) return

        // All non-digits are removed, so "in 45 s" gives 45. Text with no digits gives "", which
        // toInt rejects. The catch ignores it.
        val string = resentOtpMessage.replace("[^0-9]".toRegex(), "")
        try {
            val time = string.toInt()
            if (time == 1) {
                // onResendOtpRequested sets the countdown to 60. A stale 1 arriving right after a
                // resend tap is ignored so the new countdown is not cut short.
                if(kycViewModel.resendCountdown.value == 60) {
                    return
                }

                // When the page shows 1, the countdown becomes 1 now (see below), 0 a second
                // later, and one less than its value a second after that.
                lifecycle.coroutineScope.launch {
                    delay(1000)
                    kycViewModel.resendCountdown.value = 0
                    delay(1000)
                    kycViewModel.resendCountdown.value = (kycViewModel.resendCountdown.value - 1)
                }
            }
            kycViewModel.resendCountdown.value = time
        } catch (e: NumberFormatException) {
        }
    }

    @JavascriptInterface
    fun aadhaarNumber(aadhaarNumber: String?) {
        // The listener's first call, with '', arrives here and stops the attach-retry loop. Later
        // keyups pass the typed digits.
        aadhaarRetryJob?.cancel()
        kycViewModel.aadhaarNumber.value = aadhaarNumber
    }

    @JavascriptInterface
    fun getOtp(otp: String?) {
        kycViewModel.otp.value = otp
    }

    @JavascriptInterface
    fun captchaNumber(captcha: String?) {
        // The first call from the injected listener stops the captcha listener job. Each keyup
        // then mirrors the page field.
        captchaListenerJob?.cancel()
        kycViewModel.captchaText.value = captcha
    }

    /**
     * Every call cancels the login-error and OTP polls. The login-error script ends with
     * messageChange(null, null) and the OTP script reports once its observer exists, so a poll
     * stops as soon as its observer is in the page. Only the first matching branch acts, so the
     * order of the checks decides which handling a message with several phrases gets.
     */
    @JavascriptInterface
    fun messageChange(mainMessage: String?, otpMessage: String?) {
        loginErrorJob?.cancel()
        otpPollJob?.cancel()

        // Both values are stored before any branch runs, including the null/null report sent when
        // the login observer is attached.
        kycViewModel.mainMessage.value = mainMessage
        kycViewModel.otpMessage.value = otpMessage
        // The success text stops the OTP poll, returns to the Aadhaar fragment, and switches the
        // screen to OTP.
        if (!TextUtils.isEmpty(otpMessage) &&
            otpMessage?.contains("Successfully Generated One Time Password (OTP)", true) == true
        ) {
            kycViewModel.otpPolling.value = false
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                findNavController().popBackStack(R.id.aadhaarFragment, false)
                kycViewModel.screen.value = OkycScreen.OTP
            }
        } else if (!TextUtils.isEmpty(mainMessage)) {
            if (mainMessage?.contains("Invalid OTP", true) == true ||
                mainMessage?.contains("OTP Flooding error", true) == true
            ) {
                // Wrong or flooded OTPs send the user back to re-enter the Aadhaar number and
                // captcha. The typed captcha and image are cleared.
                navigateToAadhaar()
            } else if (mainMessage?.contains("Exceeded maximum OTP", true) == true) {
                lifecycleScope.launch(Dispatchers.Main) {
                    // The page's own text is passed as the failure message with code 1002.
                    sendResult(
                        1002,
                        mainMessage,
                        null
                    )
                }
            } else if (mainMessage?.contains("Unable to Validate OTP", true) == true) {
                restartSession()
            } else if (mainMessage?.contains("session expired", true) == true ||
                mainMessage?.contains("Invalid or Expired Session", true) == true ||
                mainMessage?.contains("Internal Server Error!", true) == true
            ) {
                kycViewModel.statusMessage.value = "Session expired, logging again"
                restartSession()
            } else if (mainMessage?.contains("Captcha value doesn't match", true) == true ||
                mainMessage?.contains("Error during Captcha Validation", true) == true ||
                mainMessage?.contains("Error during OTP Generation", true) == true
            ) {
                // Captcha and OTP-generation errors only ask the page for a new captcha. The
                // session is kept.
                showCaptchaRetry()
            } else if (mainMessage?.contains("User cancelled/suspended", true) == true ||
                mainMessage?.contains("Error during Authentication", true) == true ||
                mainMessage?.contains("authentication server", true) == true
            ) {
                // A message that matches none of the phrases only updates the view model fields.
                notifyFailure()
            }
        }
    }

    suspend fun observeLoginErrors(times: Int) {
        // Rounds are 1 s apart. On the first round that finds the error element, the script
        // attaches the observer and calls messageChange(null, null), which cancels this job. If
        // the element is missing, observe throws and the next round tries again.
        repeat(times) {
            delay(1000)

            binding?.webView?.loadUrl("javascript:window.onload = (function(){" +
                    "var mainMessage = document.getElementsByClassName('login-section__error')[0];" +
                    "if(window.messageChangeObserver) {" +
                    "UIDAIListener.messageChange(mainMessage.innerHTML ? mainMessage.innerHTML : null ,null); return;" +
                    "}" +
                    "const config = {characterData: true, attributes: true, childList: true, subtree: true };" +
                    "const callback = (mutationList, observer) => {" +
                    "  for (const mutation of mutationList) {" +
                    "var mainMessage = document.getElementsByClassName('login-section__error')[0];" +
                    "   UIDAIListener.messageChange(mainMessage.innerHTML ? mainMessage.innerHTML : null , null);" +
                    "  }" +
                    "};" +
                    "window.messageChangeObserver = new MutationObserver(callback);" +
                    "window.messageChangeObserver.observe(mainMessage, config);" +
                    "UIDAIListener.messageChange(null,null);" +
                    "})();")
        }
    }

    @JavascriptInterface
    fun setCaptcha(captchaSrc: String?) {
        // Any new captcha image clears an earlier status text, such as the restart message.
        kycViewModel.statusMessage.value = ""
        val parts = captchaSrc?.split("data:image/jpeg;base64,")
        // A src without the JPEG data prefix leaves the capture poll running. The blanked src from
        // showCaptchaRetry is one such case.
        if (parts != null && parts.size > 1) {
            // A valid image ends the capture poll.
            captchaJob?.cancel()
            val base64 = parts[1]
            val img = Base64.decode(base64, Base64.DEFAULT)
            val bmp = BitmapFactory.decodeByteArray(img, 0, img.size)
            kycViewModel.captchaImage.value = bmp
            // If captchaLoaded is true, the typed captcha text is cleared. The flag is then reset
            // to false for every new image.
            if (kycViewModel.captchaLoaded.value) {
                kycViewModel.captchaText.value = ""
            }
            kycViewModel.captchaLoaded.value = false
        }
    }

    private suspend fun pollCaptcha() {
        // Gives the page 2 s to draw the captcha after the request is seen.
        delay(2000)
        var count = 0
        do {
            binding?.webView?.loadUrl(
                "javascript:window.onload = (function(){" +
                        "var captchaBlock = document.getElementsByClassName('form-section__captcha-box')[0].childNodes[0];" +
                        "if(captchaBlock){" +
                        "UIDAIListener.setCaptcha(captchaBlock.firstChild.getAttribute('src'));" +
                        "}" + "}) ();"
            )

            // Trace: count starts at 0. The 5th and 9th injections (count 4 and 8) also ask for a
            // new captcha. The 10th injection raises count to 10 and restarts the session, about
            // 20 s after the first try.
            if (count == 4 || count == 8) showCaptchaRetry()
            ++count
            if (count >= 10) {
                restartSession()
                break
            }
            delay(2000)
        } while (true)
    }

    @JavascriptInterface
    fun shareCode(shareCode: String?) {
        // The listener's first call, with '', stops the focus and attach retries. Later keyups
        // pass the typed share code.
        shareCodeRetryJob?.cancel()
        kycViewModel.shareCode.value = shareCode
    }

    fun notifyFailure() {
        // Launched on Main because callers include bridge methods that run on a WebView thread.
        lifecycleScope.launch(Dispatchers.Main) {
            sendResult(
                1002,
                "Offline eKyc Failure",
                null
            )
        }
    }

    fun sendResult(resultCode: Int, message: String?, uri: Uri?) {
        // Disabled first so the host's back handling no longer intercepts once a result has been
        // sent.
        onBackPressedCallback?.isEnabled = false
        val bundle = Bundle()
        bundle.putInt("response_code", resultCode)
        bundle.putString("message", message)
        // The share code typed on the page is returned along with the result. aadhaar_xml is null
        // on failure.
        bundle.putString("share_code", kycViewModel.shareCode.value)
        bundle.putParcelable("aadhaar_xml", uri)
        requireActivity().supportFragmentManager.setFragmentResult("offline_ekyc_result", bundle)
    }

    fun showCaptchaRetry() {
        // Clearing the image makes the native screen drop the old captcha at once.
        kycViewModel.captchaImage.value = null

        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            // Blanking the src first means a capture poll before the new image loads finds no JPEG
            // data, and setCaptcha ignores it. Clicking the last child of the captcha box asks the
            // page for a new image.
            binding?.webView?.loadUrl("javascript:window.onload = (function(){var captchaBlock = document.getElementsByClassName('form-section__captcha-box')[0].childNodes[0]; var retryButton = document.getElementsByClassName('form-section__captcha-box')[0];if(!captchaBlock) return;captchaBlock.firstChild.src = ''; retryButton.lastChild.click();}) ();")
        }
    }

    fun navigateToAadhaar() {
        // Clears the old captcha so the Aadhaar screen asks for a fresh entry.
        kycViewModel.captchaText.value = ""

        kycViewModel.captchaImage.value = null

        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            // The pop and the screen change are on Main because this can be reached from a bridge
            // method.
            findNavController().popBackStack(R.id.aadhaarFragment, false)
            kycViewModel.screen.value = OkycScreen.AADHAAR
        }
    }

    override fun onCredentialsSubmitted(aadhaar: String, captcha: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            delay(1000)
            // The one-second delay gives the page time to take the typed values before its submit
            // button is clicked.
            binding?.webView?.loadUrl("javascript:(function(){var submitBtn = document.getElementsByClassName('form-section__button')[0].firstChild;if(submitBtn){submitBtn.click();}})();")
        }

        otpPollJob?.cancel()
        // Restarts the OTP status poll so the answer to this submit is reported through
        // messageChange.
        otpPollJob = lifecycleScope.launch(Dispatchers.Main) { pollOtpStatus() }
    }

    override fun onLoginSubmitted() {
        kycViewModel.loading.value = true
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            delay(2000)
            // Uses the second element with this class, unlike the login clicker, which uses the
            // first.
            binding?.webView?.loadUrl("javascript:(function(){var submitBtn = document.getElementsByClassName('button_btn__HeAxz')[1];if(submitBtn){submitBtn.click();}})();")
        }

        timeoutJob?.cancel()
        // If no download arrives within 20 s, the session restarts and the loading state is
        // cleared.
        timeoutJob = lifecycleScope.launch {
            delay(20000)
            restartSession()
            kycViewModel.loading.value = false
        }
    }

    override fun onOtpSubmitted(otp: String) {
        lifecycle.coroutineScope.launch {
            delay(1000)
            // Clicks the OTP submit button one second after the native submit. The script does not
            // check that the button exists.
            binding?.webView?.loadUrl("javascript:window.onload = (function(){var inputElement = document.querySelector('button[class=\"button_btn__A84dV\"]');inputElement.click();}) ();")
        }
        // Starts the reload watchdog. If no page finishes within 10 s after the OTP submit, it
        // reloads.
        reloadPage()
    }

    override fun onResendOtpRequested() {
        // The countdown is set to 60 here because resentOtpMessageChange reads that value to
        // ignore a stale 1.
        kycViewModel.otp.value = ""
        kycViewModel.resendCountdown.value = 60
        binding?.webView?.loadUrl("javascript:(function(){var submitBtn = document.getElementsByClassName('form-section__resend-otp-button')[0];if(submitBtn){submitBtn.click();}})();")
    }

    override fun onAadhaarFocusRequested() {
        focusAadhaarField()
    }

    override fun onOtpFocusRequested() {
        focusOtpField()
    }

    override fun onCaptchaFocusRequested() {
        focusCaptchaField()
    }

    override fun onCaptchaRetryRequested() {
        // While the capture poll runs, it asks for new captchas itself, so a manual retry is
        // skipped.
        if (captchaJob?.isActive == true) return
        showCaptchaRetry()
    }

    override fun onShareCodeFocusRequested() {
        focusShareCodeField()
    }

    /**
     * Every restart attempt and every received page error share errorCount, and once it passes 3
     * the flow ends with a failure result instead of reloading.
     */
    internal fun restartSession() {
        ++errorCount
        // Example: the fourth restart makes errorCount 4, so a failure is sent instead of
        // reloading.
        if (errorCount > 3) {
            notifyFailure()
            return
        }

        // Only written when it differs, so a screen already on AADHAAR gets no repeated update.
        if (kycViewModel.screen.value != OkycScreen.AADHAAR) {
            kycViewModel.screen.value = OkycScreen.AADHAAR
        }
        // Clears every value tied to the old page so the new session starts empty.
        kycViewModel.captchaText.value = ""
        kycViewModel.otp.value = ""
        kycViewModel.captchaImage.value = null
        kycViewModel.statusMessage.value = getString(R.string.okyc_restart_message)
        restartJob?.cancel()
        restartJob = lifecycleScope.launch(Dispatchers.Main) {
            kycViewModel.loginInProgress.value = false
            // Stopping the load first means no late page finish from the old load is handled after
            // the reset.
            binding?.webView?.stopLoading()
            // Setting null first makes the new value differ from the old one even when the URL is
            // the same.
            viewModel.url.value = null
            viewModel.url.value = baseUrl
            reloadPage()
        }
    }

    private fun reloadPage() {
        // Calling this again restarts the 10 s wait from the start.
        reloadJob?.cancel()
        reloadJob = lifecycleScope.launch {
            // Three rounds, 10 s apart. Each round clears the cache and reloads, and
            // onPageFinished cancels the job. If no page finishes in about 30 s, a failure is
            // sent.
            repeat(3) {
                delay(10000)
                binding?.webView?.clearCache(true)
                binding?.webView?.reload()
            }
            notifyFailure()
        }
    }

    private suspend fun evaluateOtpObserver(): Boolean =
        suspendCoroutine { cont ->
            binding?.webView?.evaluateJavascript(
                "window.otpChangeObserver != null"
            ) {
                // evaluateJavascript returns the result as JSON text, "true" or "false". toBoolean
                // is true only for "true", ignoring case.
                cont.resume(it.toBoolean())
            }
        }
}
