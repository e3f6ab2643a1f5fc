/*
 * Launches the KYC workflow activity through an ActivityResultLauncher and relays its outcome and
 * broadcast events to the host screen. One of the init overloads must run first: it checks that
 * the host implements WorkflowResponseListener, holds the host weakly, builds the shared launch
 * intent from the config, registers the broadcast receiver and registers the launcher. start then
 * writes the customer and document extras into that same intent and launches it. onActivityResult
 * turns the returned intent into a WorkflowResponse and calls either the success or the failure
 * callback. unRegisterEvent removes the receiver once the host is done.
 */
package `in`.torvenor.sdk.kyc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import androidx.annotation.Keep
import androidx.fragment.app.Fragment

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.ContextCompat

import com.torvenor.kyc_native_camera.model.NativeCameraTorvenorStateObject

import `in`.torvenor.sdk.gateway.TorvenorActivity
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.model.AdditionalFunctionalInterfaces
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.model.TorvenorException
import `in`.torvenor.sdk.kyc.workflow.WorkflowResponseListener
import `in`.torvenor.sdk.kyc.workflow.model.WorkflowResponse

import java.lang.ref.WeakReference

import org.json.JSONObject

import navigation.NavigationGraph

/**
 * Receives the result of the launched TorvenorActivity through onActivityResult and relays it, along
 * with broadcast gateway events, to the registered WorkflowResponseListener.
 */
@Keep
class TorvenorWorkflowSession: ActivityResultCallback<ActivityResult> {

    /**
     * Built once by createIntent and reused by every start, so extras written by earlier calls
     * stay on it until they are overwritten.
     */
    private lateinit var intent: Intent

    /**
     * Null until init runs; start and setConfig treat null here as proof that init was never
     * called.
     */
    internal var activityLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * One receiver instance serves both intent filters, so a single unregister call removes both
     * registrations.
     */
    private val eventBroadcastReceiver = EventBroadcastReceiver()

    private inner class EventBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            // A broadcast carrying "updateGatewayEvent" is a gateway event. Any other broadcast is treated as a
            // toolbar click carrying the current state.
            if (intent != null && intent.hasExtra("updateGatewayEvent")) {
                // Because the listener is held weakly, events that arrive after the host has been
                // collected are dropped without notice.
                responseListener.get()
                    ?.onGatewayEvent(GatewayEvent(JSONObject(intent.getStringExtra("updateGatewayEvent")!!)))
            } else {
                // The type-checked getSerializableExtra exists only from Android 13 (TIRAMISU);
                // older versions use the deprecated untyped form and a cast.
                val state: NativeCameraTorvenorStateObject? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent?.getSerializableExtra("currentState", NativeCameraTorvenorStateObject::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent?.getSerializableExtra("currentState") as NativeCameraTorvenorStateObject?
                }

                // Only "faq" and "close" are dispatched; any other itemClick value is ignored, and
                // the state passed on may be null.
                if (intent?.getStringExtra("itemClick") == "faq") {
                    additionalFunctionalInterfaces?.onFaqClick(state)
                } else if (intent?.getStringExtra("itemClick") == "close") {
                    additionalFunctionalInterfaces?.onCloseClick(state)
                }
            }
        }
    }
    /**
     * Set only by the overloads that take it; the two-argument overloads leave any earlier value
     * in place.
     */
    private var additionalFunctionalInterfaces: AdditionalFunctionalInterfaces<NativeCameraTorvenorStateObject>? = null

    /**
     * Weak so the session does not keep the host fragment or activity alive; when get() returns
     * null, callbacks are skipped.
     */
    private lateinit var responseListener: WeakReference<WorkflowResponseListener>

    @Throws(TorvenorException::class)
    fun init(fragment: Fragment, config: TorvenorConfig) {
        // The host must implement the listener itself, otherwise init fails before anything is
        // registered.
        if (fragment !is WorkflowResponseListener) throw TorvenorException(TorvenorErrorCode.UNIMPLEMENTED_RESPONSE_LISTENER)
        responseListener = WeakReference(fragment)
        // The receiver is registered on the hosting activity, not the fragment, so unRegisterEvent
        // must be given that same activity.
        val context: Context = fragment.requireActivity()
        createIntent(context, config)
        // AndroidX requires registerForActivityResult before the host reaches STARTED, so init
        // belongs in onCreate or earlier.
        activityLauncher = fragment.registerForActivityResult(StartActivityForResult(), this)
    }

    @Throws(TorvenorException::class)
    fun init(fragment: Fragment, config: TorvenorConfig, additionalFunctionalInterfaces: AdditionalFunctionalInterfaces<NativeCameraTorvenorStateObject>? = null) {
        // Assigned before createIntent runs, because createIntent registers the toolbar receiver
        // only when this is non-null.
        this.additionalFunctionalInterfaces = additionalFunctionalInterfaces
        if (fragment !is WorkflowResponseListener) throw TorvenorException(TorvenorErrorCode.UNIMPLEMENTED_RESPONSE_LISTENER)
        responseListener = WeakReference(fragment)
        val context: Context = fragment.requireActivity()
        createIntent(context, config)
        activityLauncher = fragment.registerForActivityResult(StartActivityForResult(), this)
    }

    @Throws(TorvenorException::class)
    fun init(activity: ComponentActivity, config: TorvenorConfig) {
        if (activity !is WorkflowResponseListener) throw TorvenorException(TorvenorErrorCode.UNIMPLEMENTED_RESPONSE_LISTENER)
        responseListener = WeakReference(activity)
        createIntent(activity, config)
        activityLauncher = activity.registerForActivityResult(StartActivityForResult(), this)
    }

    @Throws(TorvenorException::class)
    fun init(activity: ComponentActivity, config: TorvenorConfig, additionalFunctionalInterfaces: AdditionalFunctionalInterfaces<NativeCameraTorvenorStateObject>? = null) {
        this.additionalFunctionalInterfaces = additionalFunctionalInterfaces
        if (activity !is WorkflowResponseListener) throw TorvenorException(TorvenorErrorCode.UNIMPLEMENTED_RESPONSE_LISTENER)
        responseListener = WeakReference(activity)
        createIntent(activity, config)
        activityLauncher = activity.registerForActivityResult(StartActivityForResult(), this)
    }

    @Throws(TorvenorException::class)
    private fun createIntent(context: Context, config: TorvenorConfig) {
        // Checked before the intent or any receiver is created, so a rejected config leaves
        // nothing registered.
        if(config.environment == null) throw TorvenorException(TorvenorErrorCode.INVALID_INPUT, "Invalid value for Torvenor Environment")
        intent = Intent(context, TorvenorActivity::class.java)
        intent.putExtra("config", config)
        intent.putExtra("aar_version", "4.0.9")
        intent.putExtra("navigation_graph", NavigationGraph.DEFAULT)
        // RECEIVER_NOT_EXPORTED accepts broadcasts only from within this app.
        ContextCompat.registerReceiver(
            context,
            eventBroadcastReceiver,
            IntentFilter("in.torvenor.sdk.gateway.event"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Additional listener for toolbar items
        if (additionalFunctionalInterfaces != null)
            ContextCompat.registerReceiver(
                context,
                eventBroadcastReceiver,
                IntentFilter("toolbar_item_click"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
    }

    @Throws(TorvenorException::class)
    fun start(documentId: String, identifier: String) {
        // Delegates with a null token, which in turn passes null additional data.
        start(documentId, identifier, null)
    }

    @Throws(TorvenorException::class)
    fun start(documentId: String, identifier: String, tokenId: String?) {
        start(documentId, identifier, tokenId, null)
    }

    @Throws(TorvenorException::class)
    fun start(documentId: String, identifier: String, tokenId: String?, additionalData: HashMap<String, String>?) {
        // init must have succeeded first; a failed init leaves the launcher null, so this check
        // also covers that case.
        if (activityLauncher == null)
            throw TorvenorException(TorvenorErrorCode.INIT_NOT_CALLED)
        intent.putExtra("customer_identifier", identifier)
        intent.putExtra("document_id", documentId)
        // Nulls are still written, which clears a token or map left over from an earlier start.
        intent.putExtra("token_id", tokenId)
        intent.putExtra("additional_data", additionalData)
        activityLauncher!!.launch(intent)
    }

    @Throws(TorvenorException::class)
    fun setConfig(config: TorvenorConfig) {
        if (activityLauncher == null)
            throw TorvenorException(TorvenorErrorCode.INIT_NOT_CALLED)
        // Replaces only the config on the shared intent and takes effect at the next start; the
        // environment is not re-checked here.
        intent.putExtra("config", config)
    }

    override fun onActivityResult(result: ActivityResult) {
        val data = result.data
        val resultCode = result.resultCode

        var workflowResponse = WorkflowResponse()
        workflowResponse.code = resultCode

        data?.let {
            workflowResponse.message = it.getStringExtra("message")
            // When the screen name is missing, it falls back to "starting_torvenor".
            workflowResponse.screen = it.getStringExtra("screen_name") ?: "starting_torvenor"
            workflowResponse.step = it.getStringExtra("step")
            workflowResponse.documentId = it.getStringExtra("document_id")
            workflowResponse.permissions = it.getStringArrayExtra("permissions")
            workflowResponse.failingUrl = it.getStringExtra("failing_url")
            // Falls back to the result code, so a missing "error_code" extra yields the same value
            // as resultCode.
            workflowResponse.errorCode = it.getIntExtra("error_code", resultCode)
            workflowResponse.stackTrace = it.getStringExtra("stack_trace")
        }
        // For example, code 1001 with no "message" extra reports success with "KYC Success"; a
        // code of 0 with no data reports failure with "KYC Failure", screen "starting_torvenor"
        // and errorCode 0.
        when (resultCode) {
            // 1001 marks a completed workflow
            1001 -> {
                if (workflowResponse.message == null) workflowResponse.message = "KYC Success"
                responseListener.get()?.onWorkflowSuccess(workflowResponse)
            }

            else -> {
                // The permissions-required code keeps the returned message and screen as they are
                // and only forces errorCode to the result code.
                if (resultCode == TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode) workflowResponse.errorCode = resultCode
                else {
                    if (workflowResponse.message == null) workflowResponse.message = "KYC Failure"

                    // These fallbacks matter when data was null, because the let block above then
                    // never ran.
                    workflowResponse.screen = workflowResponse.screen ?: "starting_torvenor"
                    workflowResponse.errorCode = workflowResponse.errorCode ?: resultCode
                }
                responseListener.get()?.onWorkflowFailure(workflowResponse)
            }
        }
    }

    fun unRegisterEvent(activity: ComponentActivity) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; swallowing it makes repeated calls harmless.
            activity.unregisterReceiver(eventBroadcastReceiver)
        } catch (e: Exception) { }
    }

}
