/*
 * Backs a WebView screen that runs a hosted gateway login flow: it builds the start URL and
 * supplies the WebViewClient and WebChromeClient that the view binds through observable fields.
 * Both clients update shared observable state (loading, progress) and forward most other events to
 * webViewCallback, which must be set before events arrive or they are dropped. getUrl reads its
 * inputs from a TorvenorViewModel, writes a fresh transaction id back into it, and packs config,
 * theme, app package data and feature versions into query parameters. Error code maps are built
 * once at construction, for looking up a heading and icon per WebView error code.
 */
package `in`.torvenor.sdk.gateway.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.text.TextUtils
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.ViewModel
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.model.JSInterface
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import res.R
import java.io.File
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import callback.WebViewCallback
import org.json.JSONObject

/**
 * this is Class prepare url for verification
 * check event and geolocation
 */
@Keep
class WebViewModel : ViewModel() {

    var featureType: ModuleType? = null
    val url = ObservableField<String>()
    val webViewClient = ObservableField<WebViewClient>()
    val webChromeClient = ObservableField<WebChromeClient>()
    /**
     * Starts true so the loading indicator shows from the first frame; in this class only
     * onPageFinished changes it, and nothing sets it back to true.
     */
    val loading = ObservableBoolean(true)
    val loadingMessage = ObservableField<Any>("")
    val jsInterfaces = ObservableArrayList<JSInterface>()
    /**
     * Holds a string resource id; the setter is private, so outside code changes it only through
     * setCancelMessage.
     */
    var cancelMessage = R.string.cancel_message_default
        private set
    var internet = ObservableBoolean(true)
    var retry = 1
    /**
     * Mirrors the WebView load progress, 0 to 100, as reported to onProgressChanged.
     */
    var progress = ObservableInt(0)
    var cameraObject: String? = null
    /**
     * Set together with geoLocationOrigin by onGeolocationPermissionsShowPrompt, so the prompt can
     * be answered later with the matching origin; a newer prompt overwrites both.
     */
    var geoLocationPermissionCallback: GeolocationPermissions.Callback? = null
    var geoLocationOrigin: String? = null
    var okycFlow: Boolean = false
    var callbackPermissionRequest: PermissionRequest? = null
    var fileChooserParams: WebChromeClient.FileChooserParams? = null
    var filePathCallback: ValueCallback<Array<Uri?>?>? = null
    var downloadedFile: File? = null
    var timedOut: Boolean = false

    /**
     * Receives the events the two clients forward; every call goes through a safe call, so with no
     * callback set events are dropped and shouldOverrideUrlLoading returns false.
     */
    var webViewCallback: WebViewCallback? = null


    /**
     * Filled in init by createErrorMap; these declarations must stay above the init block, because
     * Kotlin runs property initializers and init blocks in source order and the maps would still
     * be null when createErrorMap runs.
     */
    val errorHeadingTextMap: HashMap<Int, String> = HashMap()
    val errorIconMap: HashMap<Int, Int> = HashMap()


    init {
        createErrorMap()
        // The client is created once per view model and held in an observable field, so a view
        // that rebinds gets the same instance and the same callback wiring.
        webViewClient.set(object :
            WebViewClient() {

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // This overload only passes to super and notifies nothing; only the
                // WebResourceError overload below informs webViewCallback.
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                // Sends the numeric code, which is a key of errorHeadingTextMap and errorIconMap;
                // a null request gives the URL text "null", since toString is called on a null
                // value.
                webViewCallback?.onReceivedError(
                    error.errorCode,
                    error.description.toString(),
                    request?.url.toString()
                )

            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Cleared before notifying, so the callback already sees the loading flag off.
                loading.set(false)
                webViewCallback?.onPageFinished(url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                webViewCallback?.onPageStarted(view, url, favicon)
            }

            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?
            ): Boolean {
                webViewCallback?.onRenderProcessGone(view, detail)
                // Returning true tells WebView the renderer loss is handled so the app process is
                // not killed; that WebView cannot be used again, so the callback has to remove and
                // destroy it.
                return true
            }

            override fun onSafeBrowsingHit(
                view: WebView?,
                request: WebResourceRequest?,
                threatType: Int,
                callback: SafeBrowsingResponse?
            ) {
                super.onSafeBrowsingHit(view, request, threatType, callback)
                webViewCallback?.onSafeBrowsingHit(request, threatType, callback)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // The default returns null, which lets WebView load the resource itself; the
                // callback only observes the request and response and cannot replace it. WebView
                // calls this off the main thread.
                val response = super.shouldInterceptRequest(view, request)
                webViewCallback?.shouldInterceptRequest(request, response)
                return response
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return webViewCallback?.shouldOverrideUrlLoading(view, request) ?: false
            }
        })

        webChromeClient.set(object : WebChromeClient() {
            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
                webViewCallback?.onCloseWindow()
                // Destroyed right after notifying, so the callback must not keep or use this
                // window.
                window?.destroy()

            }

            override fun onCreateWindow(
                view: WebView, isDialog: Boolean,
                isUserGesture: Boolean, resultMsg: Message?
            ): Boolean {
                try {
                    // For a tapped link, hitTestResult.extra holds its URL; an empty extra passes
                    // null instead of a Uri. Any exception is swallowed so the window request
                    // still gets an answer below.
                    val result = view.hitTestResult
                    webViewCallback?.onCreateWindow(
                        if (!TextUtils.isEmpty(result.extra)) Uri.parse(result.extra) else null,
                        resultMsg
                    )

                } catch (e: Exception) {
                    // ignore
                }
                // With a non-null resultMsg this always claims the new window, so the callback is
                // expected to put a WebView into the message's WebViewTransport and send it; only
                // a null message falls back to super.
                return resultMsg != null || super.onCreateWindow(
                    view,
                    isDialog,
                    isUserGesture,
                    resultMsg
                )
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback
            ) {
                geoLocationOrigin = origin
                geoLocationPermissionCallback = callback
                webViewCallback?.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            override fun onPermissionRequest(request: PermissionRequest?) {
                // Unlike the geolocation prompt, the request is not stored in
                // callbackPermissionRequest here; the callback alone must grant or deny it.
                webViewCallback?.onRequestPermission(request)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progress.set(newProgress)
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri?>?>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                webViewCallback?.onShowFileChooser(filePathCallback, fileChooserParams)
                // Returning true takes ownership of filePathCallback: WebView expects it to be
                // invoked once, with null on cancel, before another chooser can open. The callback
                // and params are not copied into this class's fields here.
                return true
            }
        })
    }

    fun getUrl(viewModel: TorvenorViewModel, context: Context): String {

        // A missing config or environment falls back to the development host.
        val baseUrl =
            when (viewModel.config?.environment) {
                null, TorvenorEnvironment.DEVELOPMENT -> "https://dev-app.gateway.example"
                TorvenorEnvironment.SANDBOX -> "https://ext.gateway.example"
                TorvenorEnvironment.PRODUCTION -> "https://app.gateway.example"
            }
        // A fresh random double such as 0.4187... on every call, written back so the caller can
        // match later results to this load; each call replaces the previous id.
        val txnId = "${SecureRandom().nextDouble()}"
        viewModel.txnId = txnId


        val paramsSB = StringBuilder()
        paramsSB.append(baseUrl)
        // The route sits after "#", so these path segments and the query appended later all belong
        // to the fragment, read by the page's own router and not sent to the server in the
        // request.
        paramsSB.append("/#/gateway/login/")
        paramsSB.append(viewModel.documentId)
        paramsSB.append("/")
        paramsSB.append(txnId)
        paramsSB.append("/")
        paramsSB.append(viewModel.identifier)

        // A HashMap, so each key appears once and a later put replaces an earlier one; its
        // iteration order, and so the parameter order in the URL, is not fixed.
        val queries = HashMap<String, String?>()
        if (!TextUtils.isEmpty(viewModel.config?.logo)) queries["logo"] = URLEncoder.encode(viewModel.config?.logo, StandardCharsets.UTF_8.toString())
        if (!TextUtils.isEmpty(viewModel.tokenId)) queries["token_id"] = viewModel.tokenId
        // FP and IRIS both send method=biometric, and IRIS adds bioMode=iris; any other mode sends
        // no method.
        if (viewModel.config?.serviceMode == TorvenorServiceMode.FP) queries["method"] = "biometric"
        if (viewModel.config?.serviceMode == TorvenorServiceMode.FACE) queries["method"] = "face"
        if (viewModel.config?.serviceMode == TorvenorServiceMode.IRIS) {
            queries["method"] = "biometric"
            queries["bioMode"] = "iris"
        }
        val footerObj = JSONObject()
        context.apply {
            // Reads the package info of the app itself; name and package_name both carry the
            // package name.
            packageManager.getPackageInfo(packageName, 0).apply {
                footerObj.put("name", packageName)
                footerObj.put("package_name", packageName)
                footerObj.put("version_name", versionName)
                footerObj.put("version_code", versionCode)
            }
        }
        queries["package"] = URLEncoder.encode(footerObj.toString(), StandardCharsets.UTF_8.toString())
        queries["android_sdk_version"] = viewModel.aarVersion
        // afl is sent only when at least one feature interface is registered, as a JSON object
        // from each module type's text to its versions; a module type listed twice keeps its last
        // entry.
        val featureInterfacesList = AvailableFeatureRegistrationInterfaces.allFeaturesInterfacesList
        if (featureInterfacesList.isNotEmpty()) {
            val featureListObj = JSONObject()
            featureInterfacesList.forEach {
                featureListObj.put(
                    it.getModuleType().toString(),
                    it.getModuleVersions()
                )
            }
            queries["afl"] = URLEncoder.encode(featureListObj.toString(), StandardCharsets.UTF_8.toString())
        }
        // Only true adds the flag; false or a missing config sends nothing.
        if (viewModel.config?.linkApproach == true) queries["link_approach"] = "true"


        viewModel.config?.theme?.apply {
            val sdkConfigObj = JSONObject()
            // A positive value is taken as a color resource id and resolved through getHexColor;
            // otherwise the hex string from the theme is used when it is non-empty, and neither
            // means no PRIMARY_COLOR key.
            if (primaryColor > 0) {
                sdkConfigObj.put(
                    "PRIMARY_COLOR", getHexColor(
                        context, primaryColor
                    )
                )
            } else {
                if (!TextUtils.isEmpty(viewModel.config?.theme?.primaryColorHex)) sdkConfigObj.put(
                    "PRIMARY_COLOR",
                    viewModel.config?.theme?.primaryColorHex
                )
            }
            // Same rule as the primary color, for SECONDARY_COLOR.
            if (secondaryColor > 0) {
                sdkConfigObj.put(
                    "SECONDARY_COLOR", getHexColor(
                        context, secondaryColor
                    )
                )
            } else {
                if (!TextUtils.isEmpty(viewModel.config?.theme?.secondaryColorHex)) sdkConfigObj.put(
                    "SECONDARY_COLOR",
                    viewModel.config?.theme?.secondaryColorHex
                )
            }
            // Font settings go in only when non-empty; a theme with nothing set still sends theme
            // as an encoded "{}".
            if (viewModel.config?.theme?.fontFamily?.isNotEmpty() == true)
                sdkConfigObj.put("FONT_FAMILY", viewModel.config?.theme?.fontFamily)
            if (viewModel.config?.theme?.fontUrl?.isNotEmpty() == true)
                sdkConfigObj.put("FONT_URL", viewModel.config?.theme?.fontUrl)
            if (viewModel.config?.theme?.fontFormat?.isNotEmpty() == true)
                sdkConfigObj.put("FONT_FORMAT", viewModel.config?.theme?.fontFormat)

            try {
                queries["theme"] = URLEncoder.encode(sdkConfigObj.toString(), StandardCharsets.UTF_8.toString())
            } catch (e: Exception) {
                // ignore
            }
        }



        if (viewModel.config?.otherParams?.whitelabelType != null) {
            queries["whitelabel_type"] = viewModel.config?.otherParams?.whitelabelType

        }

        // Tracks whether a parameter has been written yet, so the first gets "?" and each later
        // one "&".
        var startParam = false

        // Added last, so caller data overrides built-in keys: "dg_logo" has its prefix stripped
        // and replaces "logo". Values are URL-encoded, as the logo is, so "&", "=" or "#" in them
        // cannot break the query string.
        viewModel.additionalData?.let {
            if (it.size > 0) {
                for ((key, value) in it) {
                    var k = key
                    if (k.startsWith("dg_")) k = k.substring(3)
                    queries[k] = URLEncoder.encode(value, StandardCharsets.UTF_8.toString())
                }
            }
        }


        // Values are appended as stored: those encoded above stay encoded, while others such as
        // token_id, method and android_sdk_version go in as they are.
        queries.forEach {
            paramsSB.apply {
                append(if (!startParam) "?" else "&")
                append(it.key)
                append("=")
                append(it.value)
            }
            startParam = true
        }

        return paramsSB.toString()

    }


    /**
     * Takes a string resource id and stores it in cancelMessage.
     */
    fun setCancelMessage(message: Int) {
        cancelMessage = message
    }


    // Keys are the WebView error codes reported to onReceivedError
    private fun createErrorMap() {
        // A code outside these finds no heading.
        errorHeadingTextMap[WebViewClient.ERROR_UNKNOWN] = "Generic error"
        errorHeadingTextMap[WebViewClient.ERROR_HOST_LOOKUP] = "Server or proxy hostname lookup failed"
        errorHeadingTextMap[WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME] = "Unsupported authentication scheme (not basic or digest)"
        errorHeadingTextMap[WebViewClient.ERROR_AUTHENTICATION] = "User authentication failed on server"
        errorHeadingTextMap[WebViewClient.ERROR_PROXY_AUTHENTICATION] = "User authentication failed on proxy"
        errorHeadingTextMap[WebViewClient.ERROR_CONNECT] = "Failed to connect to the server"
        errorHeadingTextMap[WebViewClient.ERROR_IO] = "Failed to read or write to the server"
        errorHeadingTextMap[WebViewClient.ERROR_TIMEOUT] = "Connection timed out"
        errorHeadingTextMap[WebViewClient.ERROR_REDIRECT_LOOP] = "Too many redirects"
        errorHeadingTextMap[WebViewClient.ERROR_UNSUPPORTED_SCHEME] = "Unsupported URI scheme"
        errorHeadingTextMap[WebViewClient.ERROR_FAILED_SSL_HANDSHAKE] = "Failed to perform SSL handshake"
        errorHeadingTextMap[WebViewClient.ERROR_BAD_URL] = "Malformed URL"
        errorHeadingTextMap[WebViewClient.ERROR_FILE] = "Generic file error"
        errorHeadingTextMap[WebViewClient.ERROR_FILE_NOT_FOUND] = "File not found"
        errorHeadingTextMap[WebViewClient.ERROR_TOO_MANY_REQUESTS] = "Too many requests during this load"
        errorHeadingTextMap[WebViewClient.ERROR_UNSAFE_RESOURCE] = "Resource load was canceled by Safe Browsing"

        // Icons group codes into fewer kinds: host lookup, connect and unsupported scheme share
        // the connection icon, the three authentication codes share one, and SSL handshake and bad
        // URL share the security icon.
        errorIconMap[WebViewClient.ERROR_UNKNOWN] = R.drawable.error_generic
        errorIconMap[WebViewClient.ERROR_HOST_LOOKUP] = R.drawable.error_connection
        errorIconMap[WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME] = R.drawable.error_authentication
        errorIconMap[WebViewClient.ERROR_AUTHENTICATION] = R.drawable.error_authentication
        errorIconMap[WebViewClient.ERROR_PROXY_AUTHENTICATION] = R.drawable.error_authentication
        errorIconMap[WebViewClient.ERROR_CONNECT] = R.drawable.error_connection
        errorIconMap[WebViewClient.ERROR_IO] = R.drawable.error_network
        errorIconMap[WebViewClient.ERROR_TIMEOUT] = R.drawable.error_timeout
        errorIconMap[WebViewClient.ERROR_REDIRECT_LOOP] = R.drawable.error_network
        errorIconMap[WebViewClient.ERROR_UNSUPPORTED_SCHEME] = R.drawable.error_connection
        errorIconMap[WebViewClient.ERROR_FAILED_SSL_HANDSHAKE] = R.drawable.error_security
        errorIconMap[WebViewClient.ERROR_BAD_URL] = R.drawable.error_security
        errorIconMap[WebViewClient.ERROR_FILE] = R.drawable.error_generic
        errorIconMap[WebViewClient.ERROR_FILE_NOT_FOUND] = R.drawable.error_generic
        errorIconMap[WebViewClient.ERROR_TOO_MANY_REQUESTS] = R.drawable.error_network
        errorIconMap[WebViewClient.ERROR_UNSAFE_RESOURCE] = R.drawable.error_safe_browsing
    }

    /**
     * Resolves a color resource, drops the alpha byte and formats the rest as six lowercase hex
     * digits with zero padding, so 0xFF0A0B0C gives "#0a0b0c"; any failure, such as an unknown
     * resource id, returns a fixed fallback color. The result is always a String despite the Any
     * return type.
     */
    private fun getHexColor(context: Context, colorRes: Int): Any {
        return try {
            "#" + String.format("%06x", 
                ContextCompat.getColor(
                    context,
                    colorRes
                ) and 0x00ffffff
            )
        } catch (e: Exception) {
            // ignore
            "#3F51B5"
        }
    }
}
