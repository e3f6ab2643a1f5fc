/*
 * Builds an HTML in-app view in stages. It first checks that a web view can be used, then
 * downloads the campaign's asset files. It then creates a full-height container sized to the
 * device width and fills it with a web view that loads the campaign HTML against the local asset
 * folder. createInApp drives this sequence and keeps the finished container in inAppView, which
 * dismiss needs to route a DISMISS action. The web view is built on the UI thread after
 * createLayout returns, and the container listens for the back key to dismiss.
 */
package inapp.view

import action.Action
import android.content.Context
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import campaign.HtmlPayload
import campaign.ViewCreationMeta
import com.moengage.inapp.internal.ActivityTracker
import config.ConfigManager
import core.ActionHandler
import core.InAppModule
import core.handleWebViewException
import logger.Logger
import media.MediaManager
import model.Dimension
import model.SdkInstance
import types.ActionType
import utils.canUseWebView
import web.HtmlJavaScriptInterface
import web.InAppWebView
import web.InAppWebViewClient

internal class HtmlViewEngine(
    context: Context,
    private val sdkInstance: SdkInstance,
    private val payload: HtmlPayload,
    viewCreationMeta: ViewCreationMeta
) : BaseViewEngine(context, payload, viewCreationMeta) {

    private val logTag = "InApp_8.6.0_HtmlViewEngine"

    private val statusBarHeight: Int = viewCreationMeta.statusBarHeight

    private val deviceDimensions: Dimension = viewCreationMeta.deviceDimensions

    private var inAppView: View? = null

    /**
     * Returns null when web views are unusable. After an asset download failure it returns
     * inAppView unchanged, which is still null unless an earlier call set it.
     */
    fun createInApp(): View? {
        sdkInstance.logger.log {
            "$logTag createInApp() : Will try to create in-app view for campaign-id: ${payload.campaignId}"
        }

        sdkInstance.logger.log {
            "$logTag createInApp() : Device Dimensions: $deviceDimensions, status bar height: $statusBarHeight"
        }

        if (!context.canUseWebView()) {
            sdkInstance.logger.log {
                "$logTag createInApp() : Web-view cannot be used, either does not exist or is disabled."
            }
            reportFailure(payload, "IMP_WEB_VIEW_DISABLED", sdkInstance)
            return null
        }
        if (downloadAssets()) {
            inAppView = createLayout()
        }
        return inAppView
    }

    /**
     * The container starts with a top margin equal to the status bar height, which
     * setContainerMargin may overwrite in landscape. The web view is added asynchronously, so the
     * returned layout is empty at first.
     */
    fun createLayout(): View {
        val containerLayout = RelativeLayout(ActivityTracker.requireActivity())
        containerLayout.id = 20001
        containerLayout.layoutParams =
            RelativeLayout.LayoutParams(
                deviceDimensions.width,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                setMargins(0, statusBarHeight, 0, 0)
            }
        setContainerMargin(sdkInstance, containerLayout)
        // The asset path is looked up by campaign id, the same key downloadAssets used when
        // fetching the files.
        loadWebViewOnUi(containerLayout, MediaManager(context, sdkInstance).getHtmlAssetsPath(payload.campaignId))
        return containerLayout.also {
            it.handleBackPress()
        }
    }

    fun View.handleBackPress() {
        sdkInstance.logger.log { "$logTag handleBackPress() : " }
        // Making the view focusable and taking focus is what lets key events, including back,
        // reach the key listener below.
        this.isClickable = true
        this.isFocusable = true
        this.isFocusableInTouchMode = true
        this.requestFocus()
        setOnFocusChangeListener { view, hasFocus ->
            sdkInstance.logger.log {
                "$logTag handleBackPress(): onFocusChanged() : id: ${view.id} hasFocus:$hasFocus focusId: ${view.findFocus()?.id}"
            }
        }
        setOnKeyListener { _, keyCode, event ->
            try {
                sdkInstance.logger.log {
                    "$logTag handleBackPress() : onKey() : $keyCode ${event.action}"
                }
                // Only the ACTION_DOWN of back is consumed. Its ACTION_UP and every other key
                // return false and go on to other handlers.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> {
                            sdkInstance.logger.log {
                                "$logTag handleBackPress() : on back button pressed"
                            }

                            // dismiss does nothing if inAppView was never set, as when
                            // createLayout is called without createInApp.
                            dismiss()
                            return@setOnKeyListener true
                        }
                    }
                }
            } catch (e: Throwable) {
                // A failure while handling the key is logged, and the event is reported as not
                // consumed.
                sdkInstance.logger.log(1, e) {
                    "$logTag handleBackPress(): onKey() : "
                }
            }

            false
        }
    }

    fun loadWebViewOnUi(layout: ViewGroup, assetsPath: String) {
        // requireActivity is read on the calling thread; the web view is then built on that
        // activity's UI thread.
        ActivityTracker.requireActivity().runOnUiThread {
            setUpWebView(assetsPath, layout)
        }
    }

    fun setUpWebView(assetsPath: String, container: ViewGroup) {
        try {
            sdkInstance.logger.log { "$logTag setUpWebView() : will create web view." }
            val webView = InAppWebView(ActivityTracker.requireActivity())
            webView.id = ViewCompat.generateViewId()

            val settings: WebSettings = webView.settings
            settings.javaScriptEnabled = ConfigManager.getConfig().isJavascriptEnabled
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.displayZoomControls = false
            settings.domStorageEnabled = true
            settings.allowFileAccess = true
            val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            webView.webViewClient = InAppWebViewClient(payload)
            // Exposes a bridge object to the page's scripts under a fixed name. The bridge is
            // given the container, not the web view.
            webView.addJavascriptInterface(
                HtmlJavaScriptInterface(ActivityTracker.requireActivity(), payload, container, sdkInstance),
                "moengageInternal"
            )
            // The HTML comes from the payload as a string, and relative resource references
            // resolve against the asset folder. No history URL is given.
            webView.loadDataWithBaseURL(
                assetsPath.toBaseUrl(),
                payload.htmlContent,
                "text/html",
                "utf-8",
                null
            )
            webView.layoutParams = layoutParams
            // A transparent background lets whatever is under the container show through wherever
            // the HTML draws nothing.
            webView.setBackgroundColor(Color.TRANSPARENT)
            container.addView(webView)
        } catch (e: Throwable) {
            Logger.print(1, e) { "$logTag createWebView() : " }
            // On any setup failure the exception is handed on and the instance cache is flagged as
            // web-view failed. The container is left without a web view.
            handleWebViewException(e, payload, sdkInstance)
            InAppModule.getCacheForInstance(sdkInstance).setWebViewFailed(true)
        }
    }

    fun String.toBaseUrl() = "file://$this/"

    fun dismiss() {
        inAppView?.let {
            ActionHandler(
                ActivityTracker.requireActivity(),
                sdkInstance
            ).onActionPerformed(it, Action(ActionType.DISMISS), payload)
        }
    }

    fun downloadAssets(): Boolean {
        // A payload without an asset list needs no downloads and counts as success.
        payload.htmlAssets?.let {
            val assets = it.assets
            val downloadSuccessCount = MediaManager(context, sdkInstance).downloadFiles(payload.campaignId, assets)
            // Every asset must download. With 3 assets and 2 successes, the count mismatch reports
            // IMP_FILE_DWNLD_FLR and the view is not built.
            if (downloadSuccessCount != assets.size) {
                reportFailure(campaignPayload, "IMP_FILE_DWNLD_FLR", sdkInstance)
                sdkInstance.logger.log(1) {
                    "$logTag downloadAssets() : Assets download failed, cannot show inapp."
                }
                return false
            }
        }

        return true
    }
}
