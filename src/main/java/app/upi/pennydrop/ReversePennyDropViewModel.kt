/*
 * Drives the reverse penny drop screen: it reads a NACH id from the launching intent, fetches the
 * UPI app list and transaction reference for it, and filters that list down to installed apps that
 * support mandates. After the user picks an app, it polls payment status with a growing delay.
 * Results reach the UI through LiveData and data-binding fields. handleIntent must run before
 * fetchNachStatus so that nachId is set, and buildAvailableApps must run before pollStatus so that
 * transactionRef is set.
 */
package app.upi.pennydrop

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
import com.torvenor.digioupi.data.model.ReversePennyDropResponse
import com.torvenor.digioupi.data.remote.ApiResponse
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReversePennyDropViewModel(private val repository: UpiRepository) : ViewModel() {

    /**
     * Receives every network result: the app list from fetchNachStatus, the status from
     * pollStatus, and the loading states set in between.
     */
    val responseLiveData = MutableLiveData<ApiResponse>()
    val apiResponse: LiveData<ApiResponse>
        get() = responseLiveData
    val upiAppsLiveData = MutableLiveData<List<AvailableUpiApp>>()
    val upiApps: LiveData<List<AvailableUpiApp>>
        get() = upiAppsLiveData
    /**
     * Private backing field that onAppSelected writes through this.selectedAppData, because its
     * parameter has the same name.
     */
    private val selectedAppData = MutableLiveData<AvailableUpiApp>()
    val selectedAppLiveData: MutableLiveData<AvailableUpiApp> = selectedAppData
    val defaultMessage = ObservableField<String>("")
    val cancelled = MutableLiveData<Boolean>()
    val status = ObservableField<String>("")
    val appLaunchPending = ObservableBoolean(false)

    var response: ApiResponse? = null
    val retryEnabled = ObservableBoolean(false)
    var intentReceived: Boolean = false
        private set
    var retryCount: Int = 0
    val maxRetries: Int = 3
    /**
     * Counts pollStatus calls, while retryCount counts taps on retry; neither is compared against
     * maxRetries here.
     */
    var pollCount: Int = 0
        private set
    private var nachId: String? = null
    /**
     * Doubled before each poll and never reset, so the waits run 2000, 4000, 8000 ms across
     * successive polls.
     */
    private var retryDelayMillis: Long = 1000
    /**
     * Set only by buildAvailableApps and read by pollStatus.
     */
    private var transactionRef: String? = null



    /**
     * Emits a loading state at once, then forwards each value from the repository flow in order.
     */
    fun fetchNachStatus() {
        responseLiveData.value = ApiResponse.loading("Loading")
        viewModelScope.launch {
            repository.fetchReversePennyDropUpiList(nachId.toString()).collect {
                responseLiveData.value = it
            }
        }
    }



      /**
       * Stores the NACH id for later fetches and responses, and records that the screen was
       * started from an intent.
       */
      fun handleIntent(intent: Intent): ApiResponse {
        intentReceived = true
        nachId = intent.getStringExtra("nach_id")

        return ApiResponse.intentResponse()

    }



    /**
     * Builds the callback payload from the current status field. An empty status falls back to
     * defaultMessage. A status of "UNKNOWN" (any case) replaces the message with defaultMessage.
     * For example, status "unknown" with message "x" gives status "unknown" and message
     * defaultMessage, while status "" with message "x" gives status defaultMessage and message
     * "x".
     */
    fun buildResponse(message: String, statusCode: Int): TorvenorUpiResponse {

        val response = TorvenorUpiResponse()
        response.status = if (status.get()?.isEmpty() == true) defaultMessage.get() else status.get()
        response.message = if (status.get()?.isEmpty() != true && status.get()
                .equals("UNKNOWN", true)
        ) defaultMessage.get() else message
        response.statusCode = statusCode
        response.nachId = nachId
        return response
    }

    /**
     * Keeps only apps that are installed and have mandate_available set to true, and attaches the
     * on-device label and icon to each. Every kept app gets the same intent_url from the response.
     * The list is published to upiAppsLiveData and also returned.
     */
    fun buildAvailableApps(
        pennyDropData: ReversePennyDropResponse,
        context: Context
    ): ArrayList<AvailableUpiApp> {
        this.transactionRef = pennyDropData.transaction_ref
        val availableUpiApps = ArrayList<AvailableUpiApp>()
        // The !! on available_upi_apps and on mandate_available throws if the server omits either
        // field.
        for (app in pennyDropData.available_upi_apps!!) {
            if (isPackageInstalled(app.package_name.toString(), context)) {
                if (app.mandate_available!!) {
                    val upi = AvailableUpiApp()
                    upi.app_name = getAppLabel(app.package_name.toString(), context)
                    upi.package_name = app.package_name
                    upi.mandate_available = app.mandate_available
                    upi.handles = app.handles
                    upi.revoke_available = app.revoke_available
                    upi.upi_payload_intent = pennyDropData.intent_url
                    upi.icon = getAppIcon(context, app.package_name)
                    availableUpiApps.add(upi)
                }
            }
        }
        upiAppsLiveData.value = availableUpiApps
        return availableUpiApps
    }


     /**
      * The retry count goes up and an event is logged before the branch is taken. With
      * retryEnabled set, it polls payment status again. Otherwise it shows loading and refetches
      * the app list after a fixed 3 s.
      */
     fun onRetryClicked(message: String?, view: View) {
         retryCount++
        TorvenorCallback.register()
            .onEvent(createUpiEvents("Retry", message.toString()), view.context)
        if (retryEnabled.get()) {
            response = ApiResponse.retry()
            pollStatus()
        } else {
            responseLiveData.value = ApiResponse.loading("Loading")

            viewModelScope.launch {
                delay(3000)
                fetchNachStatus()
            }
        }
    }


    fun pollStatus() {
        pollCount++
        responseLiveData.value =
            ApiResponse.loading("Awaiting response from bank\nPlease do not press back or close this window.")

        // The coroutine is tied to viewModelScope, so a pending delay and the collect are
        // cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            // Doubles the wait before every status poll
            retryDelayMillis *= 2
            delay(retryDelayMillis)
            repository.checkPaymentStatus(
                transactionRef.toString()
            ).collect {
                responseLiveData.value = it
            }
        }
    }



    /**
     * Sets the response and the pending-launch flag before it posts the selection, so observers of
     * selectedAppLiveData see both already updated.
     */
    fun onAppSelected(selectedAppData: AvailableUpiApp, view: View) {
        response = ApiResponse.selectionResponse()
        appLaunchPending.set(true)
        TorvenorCallback.register().onEvent(
            createUpiEvents(
                selectedAppData.app_name.toString(),
                selectedAppData.app_name.toString() + " "
            ), view.context
        )
        this.selectedAppData.value = selectedAppData
    }


    fun cancel() {
        cancelled.value = true
    }

}
