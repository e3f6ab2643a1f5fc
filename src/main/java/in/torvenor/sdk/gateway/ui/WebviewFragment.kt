/*
 * Hosts the SDK's web flow in a WebView and connects it to native modules, permission screens,
 * file pickers and the host activity. Property-change observers on the activity-scoped
 * WebViewModel drive the screen. Setting url reloads the page, while changes to loading,
 * loadingMessage, internet and progress update the views on the main thread. Web view events reach
 * the WebViewCallback overrides. These start module, picker or permission activities through the
 * registered launchers and hand each result back to the page through stored callbacks or
 * JavaScript calls. close ends the flow by publishing a fragment result on the activity's fragment
 * manager.
 */
package `in`.torvenor.sdk.gateway.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.DocumentsContract
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope

import com.torvenor.torvenor_permissions.PermissionsActivity

import `in`.torvenor.sdk.gateway.TorvenorActivity
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.model.JSInterface
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import `in`.torvenor.sdk.gateway.viewmodel.TorvenorViewModel
import `in`.torvenor.sdk.gateway.viewmodel.WebViewModel

import app.bridge.TorvenorActivityBridge
import app.bridge.WebBridge
import app.bridge.WebEventBridge
import callback.WebViewCallback
import databinding.WebviewBinding
import res.R
import app.webview.WebViewHelper

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * The class is open, and so are viewModel, close and onFileDownload, so subclasses can replace
 * them. The fragment receives web view events as the WebViewCallback it registers on the view
 * model in onCreate. It receives downloads as the DownloadListener that initListeners sets on the
 * web view.
 */
@Keep
open class WebviewFragment : BaseFragment(R.layout.webview), WebViewCallback, DownloadListener {
    /**
     * These dialogs are kept so that onDestroyView can cancel them and so that the storage choice
     * dialog can dismiss itself from its own buttons.
     */
    private var cancelDialog: AlertDialog? = null
    private var webViewErrorDialog: AlertDialog? = null
    private var storageSelectionDialog: AlertDialog? = null
    /**
     * Handles back presses while it is enabled. close turns it off, after which the dispatcher
     * passes back presses on to other callbacks or the activity.
     */
    var onBackPressedCallback: OnBackPressedCallback? = null
    private val torvenorViewModel: TorvenorViewModel by activityViewModels()
    /**
     * The activity is the owner, so the same WebViewModel outlives this fragment instance. That
     * includes its url, callbacks and file state, and it is shared with any other fragment that
     * asks for it this way.
     */
    open val viewModel: WebViewModel by viewModels({ requireActivity() })
    /**
     * Holds the pending delayed error screen from onReceivedError. Starting a new one cancels the
     * earlier one.
     */
    private var pageLoadErrorJob: Job? = null
    /**
     * True while a location PermissionsActivity is open. Further geolocation prompts then only
     * update the stored origin and callback and do not launch a second screen.
     */
    internal var isAwaitingPermissionsResponse = false
    /**
     * Set only when the host is TorvenorActivity. Otherwise it stays null, and the offline option
     * in the storage dialog reports that no flow started.
     */
    private var featureEventListenerImpl: TorvenorActivityBridge? = null

    /**
     * Page-load watchdog. initialiseTimeOutObject restarts it; onPageFinished and showWebViewError
     * cancel it.
     */
    internal var timeout: CountDownTimer? = null
    var binding: WebviewBinding? = null
    /**
     * Popup web view that onPopupWindowAttached creates for new-window requests. The back handler
     * and onCloseWindow remove it from popupContainer.
     */
    var webViewPopup: WebView? = null
    /**
     * Result of PermissionsActivity for location. RESULT_OK answers the stored geolocation
     * callback with allow and not retained, then clears the awaiting flag. Any other result
     * answers deny and passes the result to closeAfterPermissionDenied on the view's lifecycle
     * scope.
     */
    private val locationPermissionsActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.geoLocationPermissionCallback?.invoke(viewModel.geoLocationOrigin, true, false)
            isAwaitingPermissionsResponse = false
        } else {
            viewModel.geoLocationPermissionCallback?.invoke(viewModel.geoLocationOrigin, false, false)
            viewLifecycleOwner.lifecycleScope.launch {
                closeAfterPermissionDenied(this@WebviewFragment, result)
            }
        }
    }
    /**
     * Answers the page's PermissionRequest that onRequestPermission stored. RESULT_OK grants every
     * resource the request asked for; any other result denies it as a whole.
     */
    private val permissionsActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.callbackPermissionRequest?.grant(viewModel.callbackPermissionRequest?.resources)
        } else {
            viewModel.callbackPermissionRequest?.deny()
        }
    }

    /**
     * Registered in createInternetConnectivityObserver and unregistered in onDestroy.
     * ConnectivityManager delivers these calls off the main thread, so each one hops to Main
     * through the fragment's lifecycle scope before touching state.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                setConnectedState(this@WebviewFragment)
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                handleDisconnected(this@WebviewFragment)
            }
        }
    }

    /**
     * One result handler serves every native module the page starts, whether through
     * onShowFileChooser or the TorvenorActivityBridge. The module name comes back in the module
     * extra and is matched against ModuleType.toString(). A result with no data or an unknown
     * module matches no branch and is ignored.
     */
    private val activityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val data = result.data
        val module = data?.getStringExtra("module")
        if (module == ModuleType.ESIGN_OTP.toString() || module == ModuleType.ESIGN_BIOMETRICS.toString()) {
            // -1000 is accepted alongside RESULT_OK here. The sign response string is inserted
            // unquoted into the javascript: URL, so it must already be a JavaScript expression,
            // such as JSON text.
            if (result.resultCode == -1000 || result.resultCode == Activity.RESULT_OK) {
                val callbackData = data?.getStringExtra("signCompletionResponse")
                // Posting defers the call to a later main-thread turn instead of running it inside
                // the result callback.
                Handler(Looper.getMainLooper()).post {
                    binding?.webView?.loadUrl("javascript:androidEsignComplete($callbackData)")
                }
            } else {
                val errorBundle = data?.getBundleExtra("failingBundle")
                // The module puts its code in the bundle; 1002 covers a missing code or bundle.
                val errorResponseCode = errorBundle?.getInt("response_code", 1002) ?: 1002
                val errorMessage = errorBundle?.getString("message") ?: TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.message
                val errorCode = errorBundle?.getInt("error_code") ?: 1002
                // An empty failing_url already falls back to the current url here. A missing key
                // passes null through.
                val errorUrl = (if (errorBundle?.getString("failing_url")?.isEmpty() == true) viewModel.url.get() else errorBundle?.getString("failing_url"))
                val permissions = errorBundle?.getString("permissions")
                close(errorResponseCode, errorMessage, errorCode, errorUrl, permissions)
            }
        } else if (module == ModuleType.KYC_OFFLINE.toString()) {
            // The offline flow ends whatever the result. The next file chooser request therefore
            // goes to the modules again instead of to the option dialog.
            viewModel.okycFlow = false
            if (result.resultCode == Activity.RESULT_OK) {
                val bundle = data?.getBundleExtra("okycResponse")
                val shareCode = bundle?.getString("share_code") ?: ""
                // API 33 and later use the typed getParcelable; older releases need the untyped
                // overload.
                val aadhaarXml: Uri? =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        bundle?.getParcelable(
                            "aadhaar_xml",
                            Uri::class.java
                        )
                    } else {
                        bundle?.getParcelable(
                            "aadhaar_xml"
                        )
                    }
                // The page's pending file input gets the XML URI, or an empty array after a toast,
                // so it is answered either way.
                if (aadhaarXml != null) {
                    viewModel.filePathCallback?.onReceiveValue(arrayOf(aadhaarXml))
                } else {
                    Toast.makeText(
                        requireContext(),
                        bundle?.getString("message") ?: "Something went wrong",
                        Toast.LENGTH_SHORT
                    ).show()
                    viewModel.filePathCallback?.onReceiveValue(arrayOf())
                }
                val responseCode = bundle?.getInt("response_code")
                val message = bundle?.getString("message")
                // Each value passes through JSONObject.quote into a JavaScript string literal.
                // With no bundle, responseCode is null and is sent as the string "null"; a share
                // code of abc is sent as "abc".
                binding?.webView?.evaluateJavascript(
                    "offlineKycSDKCallback(${JSONObject.quote("$responseCode")},${JSONObject.quote("$message")}, ${JSONObject.quote(shareCode)})",
                    null
                )
            } else {
                // A cancelled or failed module still answers the page's file input, with no file.
                viewModel.filePathCallback?.onReceiveValue(arrayOf())
            }
        } else if (module == ModuleType.KYC_ML.toString() || module == ModuleType.KYC_NATIVE.toString()) {
            if (result.resultCode == Activity.RESULT_OK) {
                val uri: Uri? =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        data?.extras?.getParcelable(
                            "mediaFileUri", Uri::class.java
                        )
                    } else {
                        data?.extras?.getParcelable(
                            "mediaFileUri"
                        )
                    }
                if (uri != null) {
                    viewModel.filePathCallback?.onReceiveValue(arrayOf(uri))
                } else {
                    viewModel.filePathCallback?.onReceiveValue(arrayOf())
                }
            } else if (result.resultCode == 1002 || result.resultCode == 1010 || result.resultCode == -1000) {
                val bundle = data?.getBundleExtra("bundle")
                val intent = Intent()
                val eventJson = JSONObject()
                eventJson.put("message", bundle?.getString("message"))
                val gatewayEvent = GatewayEvent(eventJson)
                intent.action = "in.torvenor.sdk.gateway.event"
                intent.putExtra("updateGatewayEvent", gatewayEvent.toString())
                intent.setPackage(requireActivity().packageName)
                requireActivity().sendBroadcast(intent)
                viewModel.filePathCallback?.onReceiveValue(arrayOf())
            } else if (result.resultCode == TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode) {
                val errorBundle = data?.getBundleExtra("bundle")
                val errorResponseCode = errorBundle?.getInt("response_code", 1002) ?: 1002
                val errorMessage = errorBundle?.getString("message") ?: TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.message
                val errorCode = errorBundle?.getInt("error_code") ?: 1002
                val errorUrl = (if (errorBundle?.getString("failing_url")?.isEmpty() == true) viewModel.url.get() else errorBundle?.getString("failing_url"))
                val permissions = errorBundle?.getString("permissions")
                close(errorResponseCode, errorMessage, errorCode, errorUrl, permissions)
            } else {
                val errorBundle = data?.getBundleExtra("bundle")
                val errorResponseCode = errorBundle?.getInt("response_code", 1002) ?: 1002
                val errorMessage = errorBundle?.getString("message") ?: TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.message
                val errorCode = errorBundle?.getInt("error_code") ?: 1002
                val errorUrl = (if (errorBundle?.getString("failing_url")?.isEmpty() == true) viewModel.url.get() else errorBundle?.getString("failing_url"))
                val permissions = errorBundle?.getString("permissions")
                close(errorResponseCode, errorMessage, errorCode, errorUrl, permissions)
            }
        } else if (module == ModuleType.ESIGN_MANDATE.toString()) {
            // Only RESULT_OK reaches the page. It passes the upiFailureObj text unquoted to
            // getUpiFailureFromMobileSDK; other results are dropped.
            if (result.resultCode == Activity.RESULT_OK) {
                val failedDetails = data?.getStringExtra("upiFailureObj")
                Handler(Looper.getMainLooper()).post {
                    binding?.webView?.loadUrl("javascript:getUpiFailureFromMobileSDK($failedDetails)")
                }
            }
        }
    }

    /**
     * Data-binding callbacks run on whichever thread sets the field, so the view work is launched
     * on Main in the fragment's lifecycle scope.
     */
    private val loadingObservable = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                updateLoadingVisibility(sender, this@WebviewFragment)
            }
        }
    }
    /**
     * Every change of viewModel.url triggers a reload. ObservableField notifies only when the new
     * value differs, which is why reloads go to about:blank and back (see onPageStarted).
     */
    private val loadUrlObservable = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            loadWebviewWithGivenUrl()
        }
    }
    private val loadingMsgObservable = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // loadingMessage must hold a non-null String for this cast to succeed.
            val message = (sender as ObservableField<*>).get() as String
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                updateTitle(
                    this@WebviewFragment,
                    message
                )
            }
        }
    }
    private val internetObservable = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                updateToggleState(sender, this@WebviewFragment)
            }
        }
    }

    private val progressObservable = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            val progress = (sender as ObservableInt).get()
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                updateProgress(
                    this@WebviewFragment,
                    progress
                )
            }
        }
    }

    /**
     * When the result carries a data URI, FileChooserParams.parseResult turns it into the URI
     * array. Otherwise the input is answered with an empty array so the page's chooser is not left
     * waiting.
     */
    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.data?.data != null) {
            val results = WebChromeClient.FileChooserParams.parseResult(
                result.resultCode,
                result.data
            )
            viewModel.filePathCallback?.onReceiveValue(results)
        } else {
            viewModel.filePathCallback?.onReceiveValue(arrayOf())
        }
    }

    companion object {
        private val TAG: String = WebviewFragment::class.java.simpleName
    }

    /**
     * Second half of a download. The user picks a location on the create-document screen that
     * onFileDownload opens. The cached downloadedFile is then read whole into memory and written
     * to that document. A cancelled picker, no cached file or a null stream writes nothing, and
     * exceptions are only printed.
     */
    private var fileSaveActivityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (viewModel.downloadedFile != null) {
                    try {
                        val uri: Uri? = result.data?.data
                        uri?.let { documentUri ->
                            val outputStream = requireContext().contentResolver.openOutputStream(documentUri)
                            if (outputStream != null) {
                                outputStream.write(viewModel.downloadedFile!!.inputStream().readBytes())
                            }
                            outputStream?.close()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    /**
     * Runs once per fragment instance, before any view exists. It sets the initial loading state
     * and registers this fragment as the view model's callback. It then attaches observers and
     * JavaScript interfaces, installs back handling and starts watching connectivity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.loading.set(true)
        viewModel.loadingMessage.set(getString(R.string.loading_flow))
        viewModel.webViewCallback = this@WebviewFragment

        // Observers are registered in onCreate, not per view, so the handlers reach the view
        // through the nullable binding. onDestroy removes them.
        viewModel.loading.addOnPropertyChangedCallback(loadingObservable)
        viewModel.url.addOnPropertyChangedCallback(loadUrlObservable)
        viewModel.loadingMessage.addOnPropertyChangedCallback(loadingMsgObservable)
        viewModel.internet.addOnPropertyChangedCallback(internetObservable)
        viewModel.progress.addOnPropertyChangedCallback(progressObservable)

        // Exposes androidGatewayEventListener to page scripts. Each event string is rebroadcast as
        // the in.torvenor.sdk.gateway.event action, limited to the host app's package; with no
        // activity attached nothing is sent.
        viewModel.jsInterfaces.add(JSInterface("androidGatewayEventListener", WebEventBridge(object : WebEventBridge.EventListener {
            override fun onGatewayEvent(gatewayEvent: String) {
                val intent = Intent()
                intent.action = "in.torvenor.sdk.gateway.event"
                intent.putExtra("updateGatewayEvent", gatewayEvent)
                intent.setPackage(activity?.packageName)
                activity?.sendBroadcast(intent)
            }
        })))

        // The androidSdkListener bridge exists only when hosted by TorvenorActivity. The let below is
        // non-null because the field was just assigned.
        if (requireActivity() is TorvenorActivity) {
            featureEventListenerImpl =
                TorvenorActivityBridge(activityLauncher, (requireActivity() as TorvenorActivity), viewModel, torvenorViewModel)
            viewModel.jsInterfaces.add(
                featureEventListenerImpl!!.let {
                    JSInterface(
                        "androidSdkListener",
                        WebBridge(it)
                    )
                }
            )
        }
        // Back presses are handled in this order. An open popup is closed first, which resets
        // loading and progress. Next, web history is used unless the current page is on a gateway
        // host. Otherwise the cancel dialog is shown.
        onBackPressedCallback = object : OnBackPressedCallback(true /* enabled by default */) {
            override fun handleOnBackPressed() {
                if (binding?.popupContainer != null && binding!!.popupContainer.childCount > 0) {
                    binding?.popupContainer?.removeAllViews()
                    viewModel.loading.set(false)
                    viewModel.progress.set(100)
                    webViewPopup?.destroy()
                } else {
                    if (!isTorvenorPage() && binding?.webView != null && binding!!.webView.canGoBack()) {
                        binding!!.webView.goBack()
                    } else {
                        showCancel()
                    }
                }
            }
        }
        // Registered against this fragment's lifecycle, so the dispatcher drops the callback when
        // the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback!!)

        createInternetConnectivityObserver()
    }

    /**
     * getPersistentView can hand back the same view on later calls. The flag therefore limits
     * binding, the first URL and the client wiring to the first time. The loading text and
     * listeners are refreshed on every call.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!hasInitializedRootView) {
            hasInitializedRootView = true
            binding = WebviewBinding.bind(view)
            // Setting url fires loadUrlObservable, which starts the first load.
            viewModel.url.set(viewModel.getUrl(torvenorViewModel, requireContext()))
            // The clients are stored in the view model as ObservableFields. They must hold a
            // WebViewClient and a WebChromeClient, or these casts throw.
            binding?.webView?.webViewClient = viewModel.webViewClient.get() as WebViewClient
            binding?.webView?.webChromeClient = viewModel.webChromeClient.get() as WebChromeClient
            binding?.webView?.settings?.mediaPlaybackRequiresUserGesture = false
        }

        binding?.loadingMessage?.text = viewModel.loadingMessage.get() as CharSequence?
        initListeners()
    }

    /**
     * If building the view throws, the error dialog with the update action is shown and the
     * fragment gets no view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        try {
            return getPersistentView(inflater, container, R.layout.webview)
        } catch (e: Exception) {
            openDialogForError(
                R.string.webview_error_title,
                R.string.webview_not_available,
                true
            )
        }
        return null
    }

    /**
     * The dialogs are cancelled so they do not outlive the view they were shown over.
     */
    override fun onDestroyView() {
        webViewErrorDialog?.cancel()
        cancelDialog?.cancel()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // What onCreate hooked into the activity's view model and the connectivity service is
        // let go, so neither keeps or calls into this fragment once it is gone.
        viewModel.loading.removeOnPropertyChangedCallback(loadingObservable)
        viewModel.url.removeOnPropertyChangedCallback(loadUrlObservable)
        viewModel.loadingMessage.removeOnPropertyChangedCallback(loadingMsgObservable)
        viewModel.internet.removeOnPropertyChangedCallback(internetObservable)
        viewModel.progress.removeOnPropertyChangedCallback(progressObservable)
        // Cleared only if it still points here, so another fragment that registered itself on the
        // shared view model keeps its registration.
        if (viewModel.webViewCallback === this) viewModel.webViewCallback = null
        (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.unregisterNetworkCallback(networkCallback)
        super.onDestroy()
    }

    /**
     * Every url change reloads through here. It starts a fresh 40 s timeout and disables
     * pull-to-refresh until an error or timeout turns it back on. Then, on Main, it hides the
     * error layout and passes the URL and JavaScript interfaces to WebViewHelper.setupWebView.
     */
    private fun loadWebviewWithGivenUrl() {
        initialiseTimeOutObject()
        binding?.swipeRefresh?.isEnabled = false
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            viewModel.timedOut = false
            binding?.errorLayout?.errorRoot?.visibility = View.GONE
            val urlWeb = viewModel.url.get()
            Log.d(TAG, "loadWebviewWithGivenUrl: $urlWeb")
            binding?.webView?.visibility = View.VISIBLE
            binding?.progressView?.visibility = View.VISIBLE
            binding?.webView?.let {
                WebViewHelper.setupWebView(
                    it,
                    urlWeb,
                    viewModel.jsInterfaces
                )
            }
        }
    }

    /**
     * Replaces any running timer. With 40000 ms in total and 10000 ms ticks, onTick runs about
     * every 10 s and does nothing. onFinish at 40 s stops the load and shows ERROR_TIMEOUT, unless
     * onPageFinished or showWebViewError cancelled the timer first.
     */
    private fun initialiseTimeOutObject() {
        timeout?.cancel()
        timeout = object : CountDownTimer(40000, 10000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                binding?.swipeRefresh?.isEnabled = true
                binding?.webView?.stopLoading()
                showWebViewError(
                    WebViewClient.ERROR_TIMEOUT,
                    "net::ERR_CONNECTION_TIMED_OUT"
                )
            }
        }.start()
    }

    /**
     * Pauses the web view together with the fragment; onResume resumes it.
     */
    override fun onPause() {
        binding?.webView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding?.webView?.onResume()
    }

    /**
     * Pull-to-refresh and the retry button both reload by setting url to about:blank.
     * onPageStarted then puts the flow URL back, so the page loads from scratch.
     */
    private fun initListeners() {
        binding?.webView?.setDownloadListener(this)
        binding?.swipeRefresh?.setOnRefreshListener {
            viewModel.url.set("about:blank")
        }
        binding?.errorLayout?.retryButton?.setOnClickListener {
            viewModel.url.set("about:blank")
        }
    }

    /**
     * Publishes the outcome under "torvenor_result" on the activity's fragment manager. An empty
     * failingUrl is replaced with the start URL; null is kept.
     */
    open fun close(responseCode: Int, message: String, errorCode: Int, failingUrl: String?, permissions: String? = null) {
        // Disabled first, so back presses after the result no longer reach this fragment's
        // handler.
        onBackPressedCallback?.isEnabled = false
        val bundle = Bundle()
        bundle.putInt("response_code", responseCode)
        bundle.putString("message", message)
        bundle.putInt("errorCode", errorCode)
        bundle.putString("failingUrl", if (failingUrl?.isEmpty() == true) viewModel.url.get() else failingUrl)
        bundle.putString("permissions", permissions)
        // The result is set on the activity's fragment manager, where a listener for
        // torvenor_result receives the bundle. This fragment does not remove itself.
        requireActivity().supportFragmentManager.setFragmentResult(
            "torvenor_result",
            bundle
        )
    }

    /**
     * Requests networks that have internet capability over Wi-Fi, cellular, Ethernet or VPN.
     * Without a ConnectivityManager, no callback is registered.
     */
    private fun createInternetConnectivityObserver() {
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            .build()
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        connectivityManager?.registerNetworkCallback(networkRequest, networkCallback)
    }

    /**
     * Returning false lets the web view load every navigation itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return false
    }

    override fun shouldInterceptRequest(request: WebResourceRequest?, response: WebResourceResponse?) {
    }

    /**
     * True when the current page URL starts with either gateway origin; a null URL gives false.
     * The back handler uses this to skip web history on gateway pages.
     */
    internal fun isTorvenorPage(): Boolean {
        return (binding?.webView?.url != null && binding?.webView?.url?.startsWith(
            "https://app.gateway.example"
        ) == true) || (binding?.webView?.url != null && binding?.webView?.url?.startsWith(
            "https://ext.gateway.example"
        ) == true)
    }

    /**
     * Reports connected when no ConnectivityManager is available. Otherwise the active network
     * must have internet capability and use cellular, Wi-Fi, VPN or Ethernet. For example, a
     * network with internet over Bluetooth alone counts as not connected.
     */
    internal fun isConnected(): Boolean {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (connectivityManager == null) return true
        val currentNetworkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (currentNetworkCapabilities == null || !currentNetworkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ||
            (!currentNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                !currentNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                !currentNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                !currentNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
            return false
        }
        return currentNetworkCapabilities != null
    }

    /**
     * Only errors from the two gateway hosts are handled, and favicon failures are skipped.
     * Pull-to-refresh is turned back on for every error so the user can retry.
     */
    override fun onReceivedError(errorCode: Int, description: String?, url: String?) {
        binding?.swipeRefresh?.isEnabled = true
        if ((url != null && url.startsWith("https://ext.gateway.example")) || (url != null && url.startsWith(
                "https://app.gateway.example"
            ))
        ) {
            if (!url.contains("favicon")) {
                // Failures on the login page reload up to a limit. retry is checked before it is
                // incremented, so from 0 the values 0 through 4 pass and five reloads happen.
                // Failures after that fall through to the error screen.
                if (url.contains("gateway/login") && viewModel.retry <= 4) {
                    viewModel.retry = viewModel.retry + 1
                    lifecycle.coroutineScope.launch(Dispatchers.Main) {
                        binding?.webView?.stopLoading()
                        delay(2000)
                        viewModel.url.set("about:blank")
                    }
                    binding?.webView?.visibility = View.VISIBLE
                } else {
                    // Cancelling the previous job means that a burst of errors within 2 s shows
                    // only the last one.
                    pageLoadErrorJob?.cancel()
                    pageLoadErrorJob = lifecycle.coroutineScope.launch {
                        delay(2000)
                        showWebViewError(errorCode, description)
                    }
                }
            }
        }
    }

    /**
     * Second half of the about:blank reload. When the blank page starts, url is set back to the
     * flow URL, which fires loadUrlObservable again. Any other page start restarts the timeout.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (url == "about:blank") {
            viewModel.url.set(viewModel.getUrl(torvenorViewModel, requireContext()))
        } else {
            initialiseTimeOutObject()
        }
    }

    /**
     * A finished page stops the timeout, so onFinish never shows the timeout error for it.
     */
    override fun onPageFinished(url: String?) {
        timeout?.cancel()
    }

    /**
     * Stores the page's callback and params on the view model so that whichever launcher answers
     * can reach them. Outside the offline flow, the native module is chosen in this order: the
     * configured featureType; otherwise KYC_ML, then KYC_NATIVE, then the system picker. The
     * chosen module intent gets the camera object, accepted types, capture flag and theme as
     * extras and goes to activityLauncher.
     */
    override fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri?>?>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        viewModel.filePathCallback = filePathCallback
        viewModel.fileChooserParams = fileChooserParams
        val acceptType = fileChooserParams?.acceptTypes
        @SuppressLint("UnsafeOptInUsageError") val captureEnabled = fileChooserParams?.isCaptureEnabled
        if (!viewModel.okycFlow) {
            var intent: Intent?

            if (viewModel.featureType != null){
                intent = AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(viewModel.featureType ?: ModuleType.KYC_NATIVE)
                    ?.getModuleIntent(requireActivity())

            } else {
                intent = AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.KYC_ML)
                    ?.getModuleIntent(requireActivity())
                if (intent == null) {
                    intent = AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(
                        ModuleType.KYC_NATIVE
                    )
                        ?.getModuleIntent(requireActivity())

                    // With neither module registered, the system picker is launched. intent stays
                    // null, so the lines below add nothing and launch nothing.
                    if (intent == null) {
                        fileChooserLauncher.launch(fileChooserParams?.createIntent())
                    }
                }
            }

            intent?.putExtra("cameraObject", viewModel.cameraObject)
            intent?.putExtra("acceptType", acceptType)
            intent?.putExtra("captureEnabled", captureEnabled)
            intent?.putExtra("configTheme", this@WebviewFragment.torvenorViewModel.config?.theme)
            intent?.let { activityLauncher.launch(it) }
        } else {
            oKycOptionSelect(fileChooserParams)
        }
    }

    /**
     * Lets the user choose between uploading a file and starting the offline flow. webFlowStarted
     * records whether either path took over the pending file input. If the dialog closes without
     * that, the input is answered with an empty array.
     */
    private fun oKycOptionSelect(fileChooserParams: WebChromeClient.FileChooserParams?) {
        var webFlowStarted = false
         storageSelectionDialog = AlertDialog.Builder(requireContext()).setMessage(R.string.okyc_option_message).setPositiveButton(
                    R.string.okyc_upload_file
                ) { _: DialogInterface?, _: Int ->
                    fileChooserLauncher.launch(fileChooserParams?.createIntent())
                    // Set in the click handler before the dismiss that triggers the listener, so
                    // the listener sees the new value.
                    webFlowStarted = true
                    storageSelectionDialog?.dismiss()
                }.setNegativeButton(
                    R.string.okyc_start_offline
                ) { _: DialogInterface?, _: Int ->
                    webFlowStarted =
                        featureEventListenerImpl?.startKycOffline()
                            ?: false
                    // The result of startKycOffline decides the flag. With no bridge it stays
                    // false, and the dismiss listener answers the input with no file.
                    storageSelectionDialog?.dismiss()
                }.show()
        // Attached after show(), but it still runs for every later dismiss, including back presses
        // and taps outside the dialog.
        storageSelectionDialog?.setOnDismissListener {
            if (!webFlowStarted) {
                viewModel.filePathCallback?.onReceiveValue(arrayOf())
            }
        }
    }

    /**
     * A crashed render process gets the update action; one killed without a crash gets a reload.
     */
    override fun onRenderProcessGone(webView: WebView?, detail: RenderProcessGoneDetail?) {
        if (detail != null && detail.didCrash()) {
            openDialogForError(
                R.string.webview_error_title,
                R.string.webview_crashed,
                true
            )
        } else {
            openDialogForError(
                R.string.webview_error_title,
                R.string.webview_killed,
                false
            )
        }
    }

    /**
     * Shows a non-cancelable error dialog with a single button. With playStoreUpdate, the button
     * opens the store page for the system web view package and closes the flow with 1003 and the
     * message text. Otherwise the button reloads through about:blank.
     */
    private fun openDialogForError(
        title: Int,
        message: Int,
        playStoreUpdate: Boolean
    ) {
        val errorDialog =
            AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
                .setCancelable(false).setIcon(R.drawable.error_icon).setPositiveButton(
                    if (playStoreUpdate) R.string.update else R.string.reload
                ) { _: DialogInterface?, _: Int ->
                    if (playStoreUpdate) {
                        openPlayStore("com.google.android.webview")
                        close(
                            1003,
                            getString(message),
                            1003,
                            viewModel.url.get(),
                            null
                        )
                    } else {
                        viewModel.url.set("about:blank")
                    }
                }
        webViewErrorDialog = errorDialog.show()
    }

    override fun onSafeBrowsingHit(
        request: WebResourceRequest?,
        threatType: Int,
        callback: SafeBrowsingResponse?
    ) {
        println("threatType = $threatType")
    }
    /**
     * Tries the market: URI first. If no app handles it, the store's web page is opened instead; a
     * failure of that second launch is not caught.
     */
    private fun openPlayStore(packageName: String) {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + packageName
                    )
                )
            )
        }
    }

    /**
     * New-window requests that carry a URL go to an external app first. If starting it throws, or
     * the URL is null, the window opens as a popup inside this fragment.
     */
    override fun onCreateWindow(url: Uri?, resultMessage: Message?) {
        if (url != null) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = url
                startActivity(intent)
                return
            } catch (e: Exception) {
                // No app handled the link, so it opens in a popup web view instead
            }
        }
        onPopupWindowAttached(resultMessage, url)
    }

    /**
     * Needs the resultMessage that the web view passed with the request; without it nothing
     * happens. The new WebView is placed in popupContainer and returned to the opener through
     * WebViewTransport, and sendToTarget completes the request.
     */
    private fun onPopupWindowAttached(resultMessage: Message?, url: Uri?) {
        if (resultMessage != null) {
            // A null url turns into the text "null", so it gets the generic popup message.
            val message = if (url.toString().contains("npci")) R.string.loading_npci
            else R.string.loading_popup

            viewModel.loadingMessage.set(getString(message))
            viewModel.loading.set(true)
            // The popup reuses the main loading and progress fields, so the shared loading view
            // tracks it from 0 until its page finishes.
            viewModel.progress.set(0)
            binding?.popupContainer?.removeAllViews()
            webViewPopup = WebView(requireContext())
            webViewPopup?.settings?.javaScriptEnabled = true
            webViewPopup?.settings?.javaScriptCanOpenWindowsAutomatically = true
            // Turning multiple windows off means the popup asks for no further new windows; such
            // requests load inside the popup itself.
            webViewPopup?.settings?.setSupportMultipleWindows(false)
            webViewPopup?.settings?.useWideViewPort = false
            webViewPopup?.webViewClient =
                object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String) {
                        viewModel.loading.set(false)
                    }
                }
            webViewPopup?.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    viewModel.progress.set(newProgress)
                }
            }
            webViewPopup?.layoutParams =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            binding?.popupContainer?.addView(webViewPopup)
            val transport = resultMessage.obj as WebView.WebViewTransport
            transport.webView = webViewPopup
            resultMessage.sendToTarget()
        }
    }

    /**
     * Continue only dismisses the dialog. Cancel ends the flow with -1000 as both codes and the
     * current url.
     */
    private fun showCancel() {
        cancelDialog = AlertDialog.Builder(requireContext()).setMessage(viewModel.cancelMessage).setPositiveButton(
                    R.string.continue_flow
                ) { _: DialogInterface?, _: Int -> }.setNegativeButton(
                    R.string.cancel_flow
                ) { _: DialogInterface?, _: Int ->
                    close(
                        -1000,
                        resources.getString(R.string.user_cancelled),
                        -1000,
                        viewModel.url.get(),
                        null
                    )
                }.show()
    }

    /**
     * Replaces the web content with the error layout on Main. Heading and icon are looked up by
     * errorCode in the view model's maps. A code with no icon keeps the previous image, and a code
     * in neither group below keeps the previous detail text.
     */
    internal fun showWebViewError(
        errorCode: Int,
        description: String?
    ) {
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            binding?.swipeRefresh?.isRefreshing = false
            binding?.webView?.visibility = View.GONE
            binding?.progressView?.visibility = View.GONE
            binding?.loadingView?.visibility = View.GONE
            binding?.errorLayout?.errorRoot?.visibility = View.VISIBLE
            // For example, net::ERR_CONNECTION_TIMED_OUT is shown as ERR_CONNECTION_TIMED_OUT.
            binding?.errorLayout?.errorMessage?.text = description?.replace("net::", "")
            binding?.errorLayout?.errorHeading?.text = viewModel.errorHeadingTextMap[errorCode]

            (viewModel.errorIconMap[errorCode]).let {
                if (it != null) {
                    binding?.errorLayout?.errorIcon?.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            it
                        )
                    )
                }
            }

            when (errorCode) {
                WebViewClient.ERROR_UNSAFE_RESOURCE,
                WebViewClient.ERROR_TOO_MANY_REQUESTS,
                WebViewClient.ERROR_FILE_NOT_FOUND,
                WebViewClient.ERROR_FILE,
                WebViewClient.ERROR_BAD_URL,
                WebViewClient.ERROR_UNSUPPORTED_SCHEME,
                WebViewClient.ERROR_REDIRECT_LOOP,
                WebViewClient.ERROR_PROXY_AUTHENTICATION,
                WebViewClient.ERROR_AUTHENTICATION,
                WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME
                -> {
                    binding?.errorLayout?.errorDetail?.text =
                        "Please check your internet connection and try again"
                }

                WebViewClient.ERROR_FAILED_SSL_HANDSHAKE,
                WebViewClient.ERROR_TIMEOUT,
                WebViewClient.ERROR_IO,
                WebViewClient.ERROR_CONNECT,
                WebViewClient.ERROR_HOST_LOOKUP,
                WebViewClient.ERROR_UNKNOWN
                -> {
                    binding?.errorLayout?.errorDetail?.text =
                        "Try\n   1. Please check your internet connectivity.\n   2. Turn on/off airplane mode.\n   3. Reload the page and try again."
                }
            }
            // The timeout is stopped so it cannot fire onto the error screen again.
            timeout?.cancel()
            binding?.webView?.stopLoading()
            // primaryColor is used as a color resource ID, and only when it is positive.
            // primaryColorHex is applied afterwards, so the hex color wins when both are set; for
            // example, #FF0000 tints the retry button red.
            if (torvenorViewModel.config?.theme?.primaryColor != null &&
                (torvenorViewModel.config?.theme?.primaryColor ?: 0) > 0
            ) {
                val colorStateList = ContextCompat.getColorStateList(
                    requireContext(),
                    (torvenorViewModel.config?.theme?.primaryColor ?: 0)
                )
                binding?.errorLayout?.retryButton?.let { ViewCompat.setBackgroundTintList(it, colorStateList) }
            }
            if (!TextUtils.isEmpty(torvenorViewModel.config?.theme?.primaryColorHex)) {
                val colorStateList = ColorStateList.valueOf(
                    Color.parseColor(torvenorViewModel.config?.theme?.primaryColorHex)
                )
                binding?.errorLayout?.retryButton?.let { ViewCompat.setBackgroundTintList(it, colorStateList) }
            }
        }
    }

    /**
     * Handles only base64 data URLs of PDF or plain text. The URL is split on its data prefix, so
     * parts[1] is the payload. Any other URL leaves parts empty, parts.get(1) throws, and the
     * catch below swallows it, so nothing is saved. The decoded bytes go to a temp file in the
     * cache, are recorded on the view model and are passed to onFileDownload.
     */
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        url?.let { surl ->
            var parts = arrayOf<String>()
            // For example, data:application/pdf;base64,<payload> splits into an empty string and
            // <payload>.
            if (surl.contains("data:application/pdf;base64,")) {
                parts = surl.split("data:application/pdf;base64,").toTypedArray()
            } else if (surl.contains("data:text/plain;base64,")) {
                parts = surl.split("data:text/plain;base64,").toTypedArray()
            }

            try {
                val inputStream = ByteArrayInputStream(
                    Base64.decode(parts.get(1), Base64.DEFAULT)
                )

                @SuppressLint("SimpleDateFormat") val dateFormat =
                    SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH)
                val date = dateFormat.format(Date())
                // The prefix is FILE_ followed by the date as day_month_year. createTempFile adds
                // a unique number, and with an empty suffix nothing follows that number.
                val fileNamePrefix = "FILE_${date}_"

                // The torvenor folder under cacheDir is created on first use; mkdir suffices since
                // cacheDir already exists.
                val sdkCacheDir = File("${requireActivity().cacheDir.path}${File.separator}torvenor")
                if (!sdkCacheDir.exists()) {
                    sdkCacheDir.mkdir()
                }
                val downloadedFile = File.createTempFile(fileNamePrefix, "", sdkCacheDir)
                val fos = FileOutputStream(downloadedFile.path)
                fos.write(inputStream.readBytes())
                fos.close()
                inputStream.close()
                // Stored so fileSaveActivityLauncher can copy it once the user picks a
                // destination.
                viewModel.downloadedFile = downloadedFile
                onFileDownload(downloadedFile, mimetype)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Opens the system create-document screen with the temp file's name and the download's MIME
     * type. fileSaveActivityLauncher writes the result. A subclass can override this to handle the
     * file differently.
     */
    open fun onFileDownload(file: File, mimetype: String?) {
        Toast.makeText(requireContext(), getString(R.string.file_downloaded), Toast.LENGTH_SHORT).show()
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.setType(mimetype)
        intent.putExtra(Intent.EXTRA_TITLE, file.name)
        intent.putExtra(
            DocumentsContract.EXTRA_INITIAL_URI,
            Uri.parse("/Documents")
        )
        fileSaveActivityLauncher.launch(intent)
    }

    /**
     * Stores the origin and callback first, so a launcher result answers the most recent prompt.
     * If either location permission is denied, PermissionsActivity asks for both. While that
     * screen is pending, further prompts launch nothing.
     */
    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        viewModel.geoLocationOrigin = origin
        viewModel.geoLocationPermissionCallback = callback
        if (!isAwaitingPermissionsResponse) {
            isAwaitingPermissionsResponse = true
            // Not PERMISSION_DENIED means granted, so both coarse and fine location must be held
            // to allow without asking.
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_DENIED
            ) {
                isAwaitingPermissionsResponse = false
                callback?.invoke(origin, true, false)
            } else {
                isAwaitingPermissionsResponse = true
                val intent = Intent(requireActivity(), PermissionsActivity::class.java)
                val permissions = arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                intent.putExtra("permissions", permissions)
                locationPermissionsActivityLauncher.launch(intent)
            }
        }
    }

    /**
     * The requested resource strings are passed as the permissions extra. Only the latest request
     * is kept, so one still pending is overwritten.
     */
    override fun onRequestPermission(request: PermissionRequest?) {
        val permissions = request?.resources
        viewModel.callbackPermissionRequest = request
        val intent = Intent(requireActivity(), PermissionsActivity::class.java)
        intent.putExtra("permissions", permissions)
        permissionsActivityLauncher.launch(intent)
    }

    /**
     * Called when the popup page closes itself. It clears the popup and the loading state that
     * opening it had set.
     */
    override fun onCloseWindow() {
        binding?.popupContainer?.removeAllViews()
        viewModel.loading.set(false)
    }
}
