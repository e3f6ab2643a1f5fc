package com.torvenor.digioupi.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.torvenor.digioupi.callback.TorvenorCallback
import com.torvenor.digioupi.callback.TorvenorUpiResponse
import app.upi.TorvenorFragmentListener
import app.upi.UpiViewModelFactory
import app.upi.buildAuthHeader
import app.upi.buildResponse
import app.upi.createUpiEvents
import app.binding.FragmentContainerBinding
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorService
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Locale
import network.ApiClient
import app.payment.UpiRepository
import upi.ApiConfig
import com.torvenor.sdk.R
import app.upi.ui.UpiViewModel

class TorvenorPaymentActivity : AppCompatActivity(), TorvenorFragmentListener {

    private lateinit var binding: FragmentContainerBinding
    private lateinit var viewModel: UpiViewModel
    /**
     * Captured when the activity is constructed, before onCreate replaces it, so a main-thread
     * crash can still reach it and onDestroy can put it back.
     */
    private val defaultExceptionHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any uncaught exception is reported to the caller as a failure. The main looper cannot
        // run again after its own crash, so that one then goes on to the previous handler.
        Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
            val stackTrace = try {
                // If rendering the trace throws, an empty trace is sent so the failure still
                // reaches the caller.
                val stringWriter = StringWriter()
                exception.printStackTrace(PrintWriter(stringWriter))
                stringWriter.toString()
            } catch (ignore: Exception) {
                ""
            }

            onFailure(
                buildResponse(stackTrace, exception.message.toString(), 1107)
            )
            if (thread == mainLooper.thread) defaultExceptionHandler?.uncaughtException(thread, exception)
        }

        // API 33+ uses the typed overload. Both branches give null when the extra is missing or of
        // another type.
        val config = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("config", TorvenorConfig::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("config") as? TorvenorConfig
        }
        // Without a config (Torvenor.start) the version comes from the extras; else empty.
        val aarVersion = config?.aarVersion ?: intent.getStringExtra("aar_version") ?: ""

        // The handler is installed first so crashes inside super.onCreate are also reported.
        super.onCreate(savedInstanceState)

        binding = FragmentContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Torvenor.start passes the base URL and auth header as extras. Otherwise any environment
        // other than PRODUCTION uses the sandbox URL. ApiConfig is filled before the service is
        // built below.
        ApiConfig.setBaseUrl(intent.getStringExtra("baseUrl") ?: if (config?.environment == TorvenorEnvironment.PRODUCTION) "https://api.upi-gateway.example/" else "https://sandbox.upi-gateway.example:444/")
        // Missing credentials are sent as empty strings.
        ApiConfig.setAuthHeader(intent.getStringExtra("clientKeys") ?: buildAuthHeader(config?.clientId ?: "", config?.clientSecret ?: ""))
        ApiConfig.setAarVersion(aarVersion)

        viewModel = ViewModelProvider(
            this, UpiViewModelFactory(UpiRepository(ApiClient.apiService()))
        )[UpiViewModel::class.java]

        // Navigation graph to start with for the requested service
        val navGraph = when (config?.upiServiceMode) {
            TorvenorService.MANDATE -> R.navigation.mandate_nav_graph
            TorvenorService.REVERSE_PENNY_DROP -> R.navigation.reverse_penny_drop_nav_graph
            // Torvenor.start passes the graph as the extra "navigation" (NavigationType).
            else -> intent.getIntExtra("navigation", 0)
        }
        // Must run before setupNavGraph, which reads the graph back from the view model.
        viewModel.setNavGraph(navGraph)
        setupNavGraph()

        TorvenorCallback.register().onEvent(
            createUpiEvents("TORVENOR_INITIATED", "UPI_PAGE"), this
        )

        // Back press counts as a cancellation and is reported with an empty TorvenorUpiResponse.
        onBackPressedDispatcher.addCallback(this, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onCancel(TorvenorUpiResponse())
            }
        })
    }

    private fun setupNavGraph() {
        // Throws ClassCastException if the container does not hold a NavHostFragment.
        val host =
            supportFragmentManager.findFragmentById(R.id.torvenor_upi_nav_host_fragment_container) as NavHostFragment
        host.navController.setGraph(viewModel.navGraph())
    }

    override fun onResume() {
        super.onResume()
        // System bars can reappear, so they are hidden again on every resume and touch.
        hideSystemUi()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        hideSystemUi()
        return super.dispatchTouchEvent(ev)
    }

    private fun hideSystemUi() {
        // API 30+ uses insetsController. Older versions fall back to the deprecated visibility
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.systemBars())
        } else
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * A partially created mandate. A null status is sent as the text "null".
     */
    override fun onPartial(data: Any) {
        TorvenorCallback.register()
            .onEvent(
                createUpiEvents(
                    "PARTIAL", (data as TorvenorUpiResponse)
                        .status?.uppercase(Locale.ROOT).toString()
                ), this
            )
        TorvenorCallback.register().onPartial(data)
        finishWithResult("PARTIAL", data)
    }

    override fun onDestroy() {
        // Puts back the handler that was in place before this activity.
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler)
        super.onDestroy()
    }

    override fun onComplete(data: Any) {
        TorvenorCallback.register()
            .onEvent(
                createUpiEvents(
                    "COMPLETE", (data as TorvenorUpiResponse)
                        .status?.uppercase(Locale.ROOT).toString()
                ), this
            )
        TorvenorCallback.register().onSuccess(data)
        finishWithResult("COMPLETE", data)
    }

    override fun onFailure(data: Any) {
        TorvenorCallback.register()
            .onEvent(
                createUpiEvents(
                    "FAILURE", (data as TorvenorUpiResponse)
                        .status?.uppercase(Locale.ROOT).toString()
                ), this
            )
        TorvenorCallback.register().onFailure(data)
        finishWithResult("FAILURE", data)
    }

    /**
     * A cancellation goes to onFailure but finishes with the code
     * CANCELLED.
     */
    override fun onCancel(data: Any) {
        TorvenorCallback.register().onEvent(
            createUpiEvents(
                "CANCELLED", (data as TorvenorUpiResponse).message
            ), this
        )
        TorvenorCallback.register().onFailure(data)
        finishWithResult("CANCELLED", data)
    }

    /**
     * The result is always RESULT_OK. The outcome is in upiResponseCode, and message holds
     * data.toString().
     */
    private fun finishWithResult(code: String, message: Any) {
        val bundle = Bundle().apply {
            putString("upiResponseCode", code)
            putString("message", message.toString())
            putString("module", ModuleType.UPI.toString())
        }
        val resultIntent = Intent().apply {
            putExtra("upiResponse", bundle)
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }
}
