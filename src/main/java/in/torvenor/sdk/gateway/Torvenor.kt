/*
 * Opens a hosted gateway screen from a ComponentActivity and reports its outcome to the caller.
 * initSession builds the launch intent, registers a non-exported broadcast receiver for gateway
 * update events and registers an activity-result callback. startSession then attaches the config
 * and launches the screen. Result extras are copied into a TorvenorSdkResponse and sent to
 * onSuccess or onFailure. initSession must run first, and early in the activity's life, because
 * AndroidX requires registerForActivityResult to be called before the activity is started.
 */
package `in`.torvenor.sdk.gateway

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.interfaces.TorvenorSuccessFailureInterface
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.model.TorvenorSdkResponse

import java.lang.ref.WeakReference

import org.json.JSONObject

@Keep
class Torvenor {

    private var torvenorActivityIntent: Intent? = null
    private var torvenorActivityLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Held weakly so the registered receiver does not keep the listener alive; the result callback
     * instead captures a strong reference in its lambda.
     */
    private var torvenorSuccessFailureInterfaceWeakRef: WeakReference<TorvenorSuccessFailureInterface>? =
        null
    private val eventBroadcastReceiver = EventReceiver()

    /**
     * Inner class so each receiver reads the listener reference of its own Torvenor instance.
     */
    private inner class EventReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.hasExtra("updateGatewayEvent") == true) {
                // A missing extra falls back to an empty JSON object, so GatewayEvent is still
                // built.
                val jsonString = intent.getStringExtra("updateGatewayEvent")?: "{}"
                // If the listener has been collected, or no session was initialised, the event is
                // dropped.
                torvenorSuccessFailureInterfaceWeakRef?.get()?.onUpdateEvent(GatewayEvent(JSONObject(jsonString)))
            }
        }

    }

    private fun initLauncher(
        activity: ComponentActivity,
        torvenorSuccessFailureInterface: TorvenorSuccessFailureInterface
    ) {
        // Each initSession registers a new launcher; only the most recent one is kept and used by
        // startSession.
        torvenorActivityLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            val intentResult = activityResult.data
            // Missing string extras become empty strings; shareCode below stays null when absent.
            val documentId = intentResult?.getStringExtra("document_id") ?: ""
            val transactionId = intentResult?.getStringExtra("txn_id") ?: ""
            val signerId = intentResult?.getStringExtra("customer_identifier") ?: ""
            // Null only when the result has no intent; otherwise a missing code reads as 0.
            val responseCode = intentResult?.getIntExtra("response_code", 0)
            val upiResponseCode = intentResult?.getStringExtra("upiResponseCode") ?: ""
            val message = intentResult?.getStringExtra("message") ?: ""
            val errorCode = intentResult?.getIntExtra("errorCode", 0)
            val failingUrl = intentResult?.getStringExtra("failingUrl") ?: ""
            var aadhaarXml: Uri? = null
            // Android 13 and later use the typed overload; older versions fall back to the untyped
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                aadhaarXml = intentResult?.getParcelableExtra(
                    "aadhaar_xml",
                    Uri::class.java
                )
            } else {
                aadhaarXml = intentResult?.getParcelableExtra<Uri>("aadhaar_xml")
            }
            val shareCode = intentResult?.getStringExtra("share_code")

            val response = TorvenorSdkResponse(
                signer = signerId,
                docId = documentId,
                responseCode = responseCode,
                responseMsg = message,
                txnId = transactionId,
                umrnResponseCode = upiResponseCode,
                aadhaarXml = aadhaarXml,
                shareCode = shareCode,
                redirectUrl = failingUrl,
                errorCode = errorCode
            )

            // RESULT_OK, or 1001 from a successful offline KYC module, is success. Every other
            // result code, including RESULT_CANCELED on back press, goes to onFailure with the
            // same response fields.
            if (activityResult.resultCode == Activity.RESULT_OK || activityResult.resultCode == 1001) {
                torvenorSuccessFailureInterface.onSuccess(response)
            } else {
                torvenorSuccessFailureInterface.onFailure(response)
            }
        }
    }

    fun initSession(
        activity: ComponentActivity,
        torvenorSuccessFailureInterface: TorvenorSuccessFailureInterface
    ) {
        // One intent is reused for every startSession, so each launch replaces the previous config
        // extra.
        torvenorActivityIntent = Intent(activity, TorvenorActivity::class.java)
        torvenorSuccessFailureInterfaceWeakRef = WeakReference(torvenorSuccessFailureInterface)

        // Not exported, so broadcasts from other apps cannot reach this receiver.
        ContextCompat.registerReceiver(
            activity,
            eventBroadcastReceiver,
            IntentFilter("in.torvenor.sdk.gateway.event"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        initLauncher(activity, torvenorSuccessFailureInterface)
    }

    fun startSession(
        torvenorConfig: TorvenorConfig,
        torvenorSuccessFailureInterface: TorvenorSuccessFailureInterface
    ) {
        try {
            // Overwrites the field on the caller's own config object before it is attached.
            torvenorConfig.aarVersion = "5.0.9"
            torvenorActivityIntent?.putExtra("config", torvenorConfig)
            // Without initSession both fields are null, so the caller gets INIT_NOT_CALLED and the
            // null-safe launch below does nothing.
            if (torvenorActivityIntent == null || torvenorActivityLauncher == null) {
                torvenorSuccessFailureInterface.onFailure(
                    TorvenorSdkResponse(
                        errorCode = TorvenorErrorCode.INIT_NOT_CALLED.errorCode,
                        responseMsg = TorvenorErrorCode.INIT_NOT_CALLED.message
                    )
                )
            }
            torvenorActivityIntent?.apply {
                torvenorActivityLauncher?.launch(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception during setup or launch is reported as a failure with a default, empty
            // response.
            torvenorSuccessFailureInterface.onFailure(TorvenorSdkResponse())
        }
    }
}
