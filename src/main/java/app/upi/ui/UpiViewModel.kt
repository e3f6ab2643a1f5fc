/*
 * Holds the state of a UPI mandate screen. readIntent stores the nach_id and logo extras.
 * filterUpiApps keeps only installed apps that support mandates and publishes them. fetchStatus,
 * pollStatus and retryPayment ask the repository for status and post every result to response.
 * readIntent should run before any status call, because those calls pass nachId.toString(), which
 * is the text "null" while nachId is unset.
 */
package app.upi.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.payment.UpiRepository
import app.upi.createUpiEvents
import app.upi.getAppIcon
import app.upi.getAppLabel
import app.upi.isPackageInstalled
import com.torvenor.digioupi.callback.TorvenorCallback
import com.torvenor.digioupi.callback.TorvenorUpiResponse
import com.torvenor.digioupi.data.model.AvailableUpiApp
import com.torvenor.digioupi.data.model.UpiDataResponse
import com.torvenor.digioupi.data.remote.ApiResponse
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UpiViewModel(
    private val torvenorUpiRepository: UpiRepository
) : ViewModel() {

    private val responseLive = MutableLiveData<ApiResponse>()
    val response: LiveData<ApiResponse> get() = responseLive

    private val upiAppsLive = MutableLiveData<List<AvailableUpiApp>>()
    val upiApps: LiveData<List<AvailableUpiApp>> get() = upiAppsLive

    private val selectedAppLive = MutableLiveData<AvailableUpiApp>()
    /**
     * Exposes the same MutableLiveData object, so outside code can also set the selection.
     */
    val selectedApp: MutableLiveData<AvailableUpiApp> = selectedAppLive

    val processing = ObservableBoolean(false)
    /**
     * Set to true by selectApp, and nothing in this class resets it.
     */
    val appLaunchPending = ObservableBoolean(false)

    val statusText = ObservableField("")
    /**
     * Used by buildResponse in place of statusText when statusText holds an empty string.
     */
    val emptyStatusText = ObservableField("")

    private var nachId: String? = null
    private var logo: String? = null
    var intentReceived = false
        private set

    val cancelled = MutableLiveData<Boolean>()

    /**
     * Counted up by retryPayment; maxRetries is not checked anywhere in this class.
     */
    var retryCount = 0
    /**
     * Doubled before each poll wait and never reset, so waits grow as 2000, 4000, 8000 ms.
     */
    private var delayMillis = 1000L
    val maxRetries = 3
    var pollCount = 0
        private set
    var lastResponse: ApiResponse? = null
    private var navGraphId = 0

    /** Stores the navigation graph of the requested service. */
    fun setNavGraph(graphId: Int) {
        navGraphId = graphId
    }

    fun navGraph(): Int = navGraphId

    fun cancel() {
        cancelled.value = true
    }

    fun readIntent(intent: Intent): ApiResponse {
        intentReceived = true
        nachId = intent.getStringExtra("nach_id")
        logo = intent.getStringExtra("logo")
        return ApiResponse.initial()
    }

    fun filterUpiApps(mandateUPIData: UpiDataResponse, context: Context): ArrayList<AvailableUpiApp> {
        val list = ArrayList<AvailableUpiApp>()

        // The non-null assertions throw if the app list, or any app's mandate_available, is null.
        for (upiApp: AvailableUpiApp in mandateUPIData.available_upi_apps!!) {

            // Check Whether App is Installed or not
            val isAppInstalled = isPackageInstalled(upiApp.package_name.toString(), context)
            // The install check runs first, so label and icon lookups happen only for installed
            // packages.
            if (!isAppInstalled) continue

            if (!upiApp.mandate_available!!) continue

            val appName = getAppLabel(upiApp.package_name.toString(), context)
            
            // Builds a fresh copy, and every copy carries the response-level upi_payload_intent.
            // For example, if the server lists three apps and two are installed but only one
            // supports mandates, the result holds one app.
            val model = AvailableUpiApp()
            model.app_name = appName
            model.package_name = upiApp.package_name
            model.mandate_available = upiApp.mandate_available
            model.handles = upiApp.handles
            model.revoke_available = upiApp.revoke_available
            model.upi_payload_intent = mandateUPIData.upi_payload_intent
            model.icon = getAppIcon(context, upiApp.package_name)
            list.add(model)
        }

        // Setting value must happen on the main thread.
        upiAppsLive.value = list

        return list

    }


    fun fetchStatus() {
        // The loading state is posted before the coroutine starts, so observers see it first. Each
        // emission collected afterwards replaces it.
        responseLive.value = ApiResponse.loading("Loading")
        viewModelScope.launch {
            torvenorUpiRepository.fetchUpiList(nachId.toString()).collect {
                responseLive.value = it
            }
        }
    }

     /**
      * Each call counts a poll, shows the bank-wait loader, then waits the doubled delay before
      * fetching. The first call waits 2000 ms and the second waits 4000 ms.
      */
     fun pollStatus() {
        pollCount++

        // Ui loader
        val response = ApiResponse.loading(
            "Awaiting response from bank\nPlease do not press back or close this window."
        )
        responseLive.value = response

        // Wait with a doubled delay before checking again
        viewModelScope.launch {
            delayMillis *= 2
            delay(delayMillis)
            torvenorUpiRepository.fetchUpiList(nachId.toString()).collect {
                responseLive.value = it
            }
        }
    }

    /**
     * Counts the retry and reports a "Retry" event, where a null message is sent as "null". It
     * then shows loading and calls fetchStatus after 3000 ms, which posts loading again before
     * collecting.
     */
    fun retryPayment(message: String?, view: View) {
        retryCount++

        // Track retry event
        val eventProps = createUpiEvents("Retry", message.toString())
        TorvenorCallback.register().onEvent(eventProps, view.context)

        val response = ApiResponse.loading("Loading")
        responseLive.value = response

        viewModelScope.launch {
            delay(3000)

            fetchStatus() // Check Payment Status

        }
    }

    /**
     * Marks lastResponse as pending and reports an event with the app name. The selection is
     * published only after these steps.
     */
    fun selectApp(selectedAppData: AvailableUpiApp, view: View) {
        lastResponse = ApiResponse.pending()
        appLaunchPending.set(true)

        // Track app redirection event
        val eventProps = createUpiEvents(selectedAppData.app_name.toString(), selectedAppData.app_name + " ")
        TorvenorCallback.register().onEvent(eventProps, view.context)

        selectedAppLive.value = selectedAppData
    }


    fun buildResponse(message: String, status: Int): TorvenorUpiResponse {
        return TorvenorUpiResponse().apply {
            // Only an empty statusText falls back to emptyStatusText; a null statusText is passed
            // through as null.
            this.status = if (statusText.get()?.isEmpty() == true) emptyStatusText.get() else statusText.get()
            this.message = message
            this.statusCode = status
            this.nachId = this@UpiViewModel.nachId
        }
    }

}
