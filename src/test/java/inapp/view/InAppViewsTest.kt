/*
 * Builds in-app message views under Robolectric and checks their layout, loaded content and
 * failure reporting. The HTML engine saves each asset to the app's files directory before loading
 * the markup into its WebView with that directory as base URL. It returns null when the WebView
 * feature is off or a download fails, and records a failure code under the campaign id. The rating
 * creator turns a rating style into a rating bar's star count, icons and layout parameters.
 */
package inapp.view

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.view.KeyEvent
import android.widget.FrameLayout
import android.widget.RelativeLayout
import campaign.HtmlAssets
import campaign.HtmlPayload
import campaign.InAppWidget
import campaign.NudgePayload
import campaign.ViewCreationMeta
import com.moengage.inapp.internal.ActivityTracker
import com.sun.net.httpserver.HttpServer
import core.InAppModule
import customrating.CustomRatingComponent
import enums.ParentOrientation
import model.Dimension
import model.InstanceMeta
import model.SdkInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import style.Border
import style.CustomRatingStyle
import style.Margin
import web.HtmlJavaScriptInterface
import web.InAppWebView
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class InAppViewsTest {

    private val sdkInstance = SdkInstance(InstanceMeta("inapp-views"))
    private val meta = ViewCreationMeta(Dimension(1080, 1920), 60, 120)
    private lateinit var activity: Activity

    @Before
    fun resumeHostActivity() {
        // The tracker is attached to the application before setup() runs the create and resume
        // callbacks, so the activity's lifecycle passes through it.
        val controller = Robolectric.buildActivity(Activity::class.java)
        ActivityTracker.track(controller.get().application)
        activity = controller.setup().get()
    }

    /**
     * The engine's outcome depends on this system feature, so each test sets it before building.
     */
    private fun setWebView(available: Boolean) =
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, available)

    @Test
    fun htmlInAppIsBuiltWithItsAssetsAndDismissedByBack() {
        setWebView(true)
        // Port 0 lets the system choose a free port; the asset URL below reads the chosen port
        // back.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/style.css") { exchange ->
            exchange.sendResponseHeaders(200, 4)
            exchange.responseBody.use { it.write("p{} ".toByteArray()) }
        }
        server.start()
        val payload = HtmlPayload("h1", "POP_UP", "<p>Offer</p>",
            HtmlAssets(mapOf("style.css" to "http://127.0.0.1:${server.address.port}/style.css")))
        try {
            val view = HtmlViewEngine(activity, sdkInstance, payload, meta).createInApp() as RelativeLayout
            // The view's id and layout come from the engine: the full 1080 width and the top
            // margin of 60 from the meta.
            assertEquals(20001, view.id)
            assertEquals(1080, view.layoutParams.width)
            assertEquals(60, (view.layoutParams as RelativeLayout.LayoutParams).topMargin)
            // The asset lands at inapp/html/<campaign id>/<asset name> under filesDir. This is the
            // same directory given as base URL, so the markup's relative references resolve to the
            // saved copy.
            assertTrue(File(activity.filesDir, "inapp/html/h1/style.css").exists())

            val webView = view.getChildAt(0) as InAppWebView
            val shadow = shadowOf(webView)
            assertEquals("<p>Offer</p>", shadow.lastLoadDataWithBaseURL.data)
            assertEquals("file://${activity.filesDir}/inapp/html/h1/", shadow.lastLoadDataWithBaseURL.baseUrl)
            assertTrue(shadow.getJavascriptInterface("moengageInternal") is HtmlJavaScriptInterface)

            val host = FrameLayout(activity).apply { addView(view) }
            activity.setContentView(host)
            shadowOf(activity.mainLooper).idle()
            // The view must hold focus for the back key to reach it. After the key and idle, the
            // view has removed itself from its parent.
            view.requestFocus()
            view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            shadowOf(activity.mainLooper).idle()
            assertEquals(0, host.childCount)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun disabledWebViewAndFailedDownloadAreReported() {
        setWebView(false)
        assertNull(HtmlViewEngine(activity, sdkInstance, HtmlPayload("h2", "POP_UP", "<p/>", null), meta).createInApp())

        setWebView(true)
        // Port 1 on the loopback address normally has no listener, so this download fails.
        val missing = HtmlPayload("h3", "POP_UP", "<p/>", HtmlAssets(mapOf("a.png" to "http://127.0.0.1:1/a.png")))
        assertNull(HtmlViewEngine(activity, sdkInstance, missing, meta).createInApp())

        // Failures are kept per campaign id, each with its reason codes in order.
        val failures = InAppModule.getStatsLogger(sdkInstance).failures
        assertEquals(listOf("IMP_WEB_VIEW_DISABLED"), failures["h2"])
        assertEquals(listOf("IMP_FILE_DWNLD_FLR"), failures["h3"])
    }

    @Test
    fun ratingWidgetTakesItsStarsSizeAndMargins() {
        val style = CustomRatingStyle(40.0, 50.0, Margin(10.0, 0.0, 1.0, 0.0), Border(Color.RED, 4.0, 2.0), 5)
        val widget = InAppWidget(7, CustomRatingComponent(style, mapOf(5 to Color.GREEN)))

        // A new String with the same characters is not the interned literal, so this passes only
        // if the creator compares the type by content.
        val nonIntrusive = RatingWidgetCreator(activity, sdkInstance, meta, NudgePayload("n1", String("NON_INTRUSIVE".toCharArray())), 2f)
            .createCustomRatingBar(widget, ParentOrientation.VERTICAL, Dimension(40, 0))
        assertEquals(5, nonIntrusive.numStars)
        assertEquals(1F, nonIntrusive.stepSize)
        assertEquals(mapOf(5 to Color.GREEN), nonIntrusive.ratingIcons)
        val params = nonIntrusive.layoutParams as android.widget.LinearLayout.LayoutParams
        // 80 fits the style height 40 at density 2, 108 is 10 percent of the 1080 width, and 19 is
        // 1 percent of 1920 with the fraction dropped.
        assertEquals(listOf(500, 80, 108, 19), listOf(params.width, params.height, params.leftMargin, params.topMargin))

        val popUp = RatingWidgetCreator(activity, sdkInstance, meta, NudgePayload("n2", "POP_UP"), 2f)
            .createCustomRatingBar(widget, ParentOrientation.VERTICAL, Dimension(40, 0))
        // The pop-up nudge gets 540, half the 1080 width, where the non-intrusive one got 500.
        assertEquals(540, popUp.layoutParams.width)
    }
}
