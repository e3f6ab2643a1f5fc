/*
 * Runs one verification session whose kind comes from the config's service mode. OKYC and UPI
 * start a separate module activity and relay its result, while the other listed modes show a
 * toolbar and host a WebviewFragment or a supplied navigation graph that ends the session through
 * the "torvenor_result" fragment result. Every result path goes through finishWithResult, which
 * puts session identifiers on the launching intent, merges the result bundle and takes the result
 * code from "response_code". onCreate fills the view model from intent extras and config before
 * super.onCreate.
 */
package `in`.torvenor.sdk.gateway

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import core.ConfigHolder
import core.R
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import `in`.torvenor.sdk.gateway.ui.WebviewFragment
import `in`.torvenor.sdk.gateway.viewmodel.TorvenorViewModel
import java.io.File
import java.io.PrintWriter
import java.io.Serializable
import java.io.StringWriter

class TorvenorActivity : kyc.base.BaseActivity(R.layout.activity_gateway) {
    var closeButton: ImageView? = null
    var faqButton: ImageView? = null
    val viewModel: TorvenorViewModel by viewModels()
    /**
     * Captured when the instance is built, before onCreate installs this activity's handler, so it
     * keeps the earlier handler (possibly null) for onStop and for main-thread crashes.
     */
    val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

    /**
     * Registered as a field so registration happens before the activity starts, as the result API
     * requires; a recreated activity registers again and still receives the pending module result.
     */
    var okycLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onOkycResult(result)
    }

    var upiLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onUpiResult(result)
    }

    /**
     * Broadcasts the click only to this app's package, then ends the session as a user cancel.
     */
    fun onCloseClicked(view: View) {
        val intent = Intent()
        intent.action = "toolbar_item_click"
        intent.putExtra("itemClick", "close")
        intent.putExtra("currentState", viewModel.currentState.get() as Serializable?)
        intent.setPackage(packageName)
        sendBroadcast(intent)

        // This becomes the activity's result code, because finishWithResult passes "response_code"
        // to setResult.
        val responseCode = -1000
        val responseMessage = resources.getString(R.string.user_cancelled)
        finishWithResult(bundleOf("response_code" to responseCode, "message" to responseMessage))
        finish()
    }

    /**
     * Only broadcasts the click; the session stays open.
     */
    fun onFaqClicked(view: View) {
        val intent = Intent()
        intent.action = "toolbar_item_click"
        intent.putExtra("itemClick", "faq")
        intent.putExtra("currentState", viewModel.currentState.get() as Serializable?)
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }

    /**
     * A missing result intent or "okycResponse" bundle gives an empty bundle, so getInt finds no
     * "response_code" and the result code is 0.
     */
    fun onOkycResult(result: ActivityResult) {
        val data = result.data?.getBundleExtra("okycResponse") ?: Bundle()
        finishWithResult(data)
        finish()
    }

    fun onUncaughtException(thread: Thread, e: Throwable) {
        // Falls back to an empty trace if printing the stack fails, so the result is still sent.
        val stackTrace = try {
            val w = StringWriter()
            e.printStackTrace(PrintWriter(w))
            w.toString()
        } catch (ex: Exception) {
            ""
        }
        // The message may be null when the throwable has none. For a crash off the main thread the
        // earlier handler is not called, so only this result reports it.
        finishWithResult(
            bundleOf(
                "response_code" to 1004,
                "message" to e.message,
                "stack_trace" to stackTrace
            )
        )
        finish()
        // A crash on the main thread has ended its looper, so finish never runs: the previous
        // handler then ends the app as it would have without this one.
        if (thread == Looper.getMainLooper().thread) defaultExceptionHandler?.uncaughtException(thread, e)
    }

    /**
     * The fragment's bundle is passed on unchanged, so its "response_code" sets the result code.
     */
    fun onTorvenorResult(requestKey: String, bundle: Bundle) {
        finishWithResult(bundle)
        // The result is set before the cache folder is removed; any error while deleting is
        // ignored so finish still runs.
        try {
            val sdkCacheDir =
                File(cacheDir.path + File.separator + "torvenor")
            sdkCacheDir.deleteRecursively()
        } catch (ex: Exception) {
        }
        finish()
    }

    fun onUpiResult(result: ActivityResult) {
        val data = result.data?.getBundleExtra("upiResponse") ?: Bundle()
        // The module tells its outcome in upiResponseCode and returns its own result code.
        data.putInt("response_code", result.resultCode)
        finishWithResult(data)
        finish()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Hides the bars again on every touch, since a swipe can bring them back.
        hideSystemBars()
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // From API 33 a missing config extra falls back to the config the retained view model
        // already holds; below that the extra must be present.
        val config = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(
                "config",
                TorvenorConfig::class.java
            ) ?: viewModel.config
        } else {
            (intent.getSerializableExtra("config") as TorvenorConfig?)!!
        }
        viewModel.config = config

        // A session's own extras (document id, identifier, token, additional data, version) win over
        // the config's values.
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        viewModel.additionalData = intent.getSerializableExtra("additional_data") as HashMap<String, String>?
            ?: viewModel.config?.additionalData ?: hashMapOf<String, String>()

        viewModel.company = applicationInfo.packageName
        viewModel.aarVersion = intent.getStringExtra("aar_version") ?: viewModel.config?.aarVersion ?: ""
        viewModel.documentId = intent.getStringExtra("document_id") ?: viewModel.config?.requestId ?: ""
        viewModel.identifier = intent.getStringExtra("customer_identifier") ?: viewModel.config?.userIdentifier ?: ""
        viewModel.tokenId = intent.getStringExtra("token_id") ?: viewModel.config?.gToken ?: ""
        // A null config or mode gives the string "null" through Kotlin's nullable toString.
        viewModel.mode = viewModel.config?.serviceMode.toString()
        ConfigHolder.update(viewModel.config)
        // Installed before super.onCreate so crashes during fragment restoration also reach it.
        // Crashes are returned as code 1004; one on the main thread then goes on to the previous
        // handler. onStop restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            onUncaughtException(thread, e)
        }
        super.onCreate(savedInstanceState)

        supportFragmentManager.setFragmentResultListener(
            "torvenor_result",
            this
        ) { requestKey: String, bundle: Bundle ->
            onTorvenorResult(requestKey, bundle)
        }
        // Modes outside the listed branches reach the empty else and leave the activity open with
        // no content or result.
        when (viewModel.config?.serviceMode) {
            TorvenorServiceMode.OKYC -> {
                // With no module registered for KYC_OFFLINE the intent is null, nothing launches
                // and no result is set here.
                val launchIntent =
                    AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(
                        ModuleType.KYC_OFFLINE
                    )?.let { module ->
                        module.getModuleIntent(this)
                    }
                launchIntent?.putExtra("config", viewModel.config)
                // A recreated activity already has the module open; its result still comes back.
                if (launchIntent != null && savedInstanceState == null) {
                    okycLauncher.launch(launchIntent)
                }
            }
            TorvenorServiceMode.UPI -> {
                val launchIntent =
                    AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(
                        ModuleType.UPI
                    )?.let { module ->
                        module.getModuleIntent(this)
                    }
                launchIntent?.putExtra("config", viewModel.config)
                // The UPI module gets the config's requestId as "nach_id" and the configured logo.
                launchIntent?.putExtra("nach_id", viewModel.config?.requestId)
                launchIntent?.putExtra("logo", viewModel.config?.logo)
                // A recreated activity already has the module open; its result still comes back.
                if (launchIntent != null && savedInstanceState == null) {
                    upiLauncher.launch(launchIntent)
                }
            }
            // These modes show the toolbar and host the flow in a WebviewFragment, or at the start of
            // the navigation graph a session hands in (the KYC workflow).
            TorvenorServiceMode.KYC, TorvenorServiceMode.MANDATE, TorvenorServiceMode.OTP, TorvenorServiceMode.FP, TorvenorServiceMode.IRIS, TorvenorServiceMode.FACE -> {
                setupButtons()
                // 0 means no graph was passed, since valid resource ids are never 0.
                val navigationGraph = intent.getIntExtra("navigation_graph", 0)
                val fragment = if (navigationGraph != 0) NavHostFragment.create(navigationGraph) else WebviewFragment()
                // As the primary navigation fragment, a graph's nav host handles back.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .setPrimaryNavigationFragment(fragment)
                    .commit()
            }
            // Reached when the config or its service mode is null; the bundle has no
            // "response_code", so the result code is 0.
            null -> {
                val data = Bundle()
                data.putString("message", "Service mode invalid")
                finishWithResult(data)
                finish()
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        hideSystemBars()
    }

    override fun onStop() {
        // After this, crashes go straight to the earlier handler; only onCreate installs this
        // activity's handler again.
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler)
        super.onStop()
    }

    fun hideSystemBars() {
        // From API 30 the insets controller hides the bars; older versions use sticky immersive
        // flags, where a swipe shows the bars briefly before they hide again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.systemBars())
        } else {
            // Hide the status and navigation bars
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    /**
     * The config's faqButton and closeButton values are drawable resource ids; a null value hides
     * that button and leaves it without a click listener.
     */
    fun setupButtons() {
        findViewById<View>(R.id.toolbar)?.visibility = View.VISIBLE
        closeButton = findViewById(R.id.close_button)
        faqButton = findViewById(R.id.faq_button)
        if (viewModel.config?.faqButton != null) {
            faqButton?.setBackgroundResource(viewModel.config?.faqButton!!)
            faqButton?.visibility = View.VISIBLE
            faqButton?.setOnClickListener { this.onFaqClicked(it) }
        } else {
            faqButton?.visibility = View.GONE
        }
        if (viewModel.config?.closeButton != null) {
            closeButton?.setBackgroundResource(viewModel.config?.closeButton!!)
            closeButton?.visibility = View.VISIBLE
            closeButton?.setOnClickListener { this.onCloseClicked(it) }
        } else {
            closeButton?.visibility = View.GONE
        }

    }

    /**
     * The launching intent itself is returned as result data, so its original extras go back too.
     * Identifier extras already on it win over view model values, and txn_id always comes from the
     * view model.
     */
    fun finishWithResult(data: Bundle) {
        data.let {
            intent.let { intent ->
                intent.putExtra(
                    "document_id",
                    intent.getStringExtra("document_id")
                        ?: viewModel.documentId
                )
                intent.putExtra("txn_id", viewModel.txnId)
                intent.putExtra(
                    "customer_identifier",
                    intent.getStringExtra("customer_identifier")
                        ?: viewModel.identifier
                )
                intent.putExtra(
                    "token_id",
                    intent.getStringExtra("token_id") ?: viewModel.tokenId
                )
                intent.putExtra(
                    "mode",
                    intent.getStringExtra("mode") ?: viewModel.mode
                )
                // Keys in the result bundle overwrite the same keys set above; a bundle with its
                // own "document_id" replaces the session's.
                intent.putExtras(it)
                // A bundle without "response_code" gives 0; a close click gives -1000 and a crash
                // gives 1004.
                setResult(it.getInt("response_code"), intent)
            }
        }
    }
}
