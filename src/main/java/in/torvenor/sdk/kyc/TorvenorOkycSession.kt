/*
 * init builds the launch Intent and registers an activity-result launcher with this object as the
 * callback. Each start call adds customer extras to that same Intent and launches it.
 * onActivityResult turns the returned code and extras into an OKycResponse. It then sends it to
 * the success or failure method of a weakly held listener.
 */
package `in`.torvenor.sdk.kyc

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.annotation.Keep
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import `in`.torvenor.sdk.gateway.TorvenorActivity
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.model.TorvenorException
import `in`.torvenor.sdk.kyc.offline.OKycResponseListener
import `in`.torvenor.sdk.kyc.offline.model.OKycResponse
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * Launches TorvenorActivity for the offline KYC flow and reports the result to a listener. init must
 * succeed before start.
 */
@Keep
public class TorvenorOkycSession() : ActivityResultCallback<ActivityResult> {
    /**
     * Set only by init. Each start call writes the same extra keys, overwriting earlier values.
     */
    private lateinit var intent: Intent
    internal var activityLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Weak, so the session does not keep the listener alive. If it has been collected, get returns
     * null and the result is dropped.
     */
    private lateinit var responseListener: WeakReference<OKycResponseListener>;

    override fun onActivityResult(result: ActivityResult) {
        val intent = result.data;
        val resultCode = result.resultCode;

        // The result code is always copied in. The message comes from the returned data only when
        // data is present.
        val okycResponse = OKycResponse();
        okycResponse.setCode(resultCode);
        if (intent != null) {
            okycResponse.setMessage(intent.getStringExtra("message"));
        }
        // 1001 is the success code. Only this path reads the share code and the XML Uri, and it
        // defaults the message when none was returned.
        if (resultCode == 1001) {
            if (okycResponse.getMessage() == null) {
                okycResponse.setMessage("OKYC Success");
            }
            okycResponse.setShareCode(intent?.getStringExtra("share_code"));
            // On API 33 and above the typed getParcelableExtra overload is used. Older versions
            // use the untyped form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                okycResponse.setAadhaarXML(
                    intent?.getParcelableExtra(
                        "aadhaar_xml", Uri::class.java
                    )
                );
            } else {
                okycResponse.setAadhaarXML(intent?.getParcelableExtra<Uri>("aadhaar_xml"));
            }
            responseListener.get()?.onOKycSuccess(okycResponse)
        } else {
            // For a permissions-required result the message is left as returned, possibly null,
            // with no default text.
            if (resultCode == TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode) {
                okycResponse.setErrorCode(resultCode);
            } else {
                if (okycResponse.getMessage() == null) {
                    okycResponse.setMessage("OKYC Failure");
                }
                okycResponse.setErrorCode(resultCode);
            }
            responseListener.get()?.onOKycFailure(okycResponse)
        }
    }

    @Throws(TorvenorException::class)
    public fun start() {
        if (activityLauncher == null) {
            throw TorvenorException(TorvenorErrorCode.INIT_NOT_CALLED)
        }
        // The public entry passes empty identifiers and a null token and data.
        start("", "", null, null)
    }

    @Throws(TorvenorException::class)
    private fun start(
        documentId: String,
        identifier: String,
        tokenId: String?,
        additionalData: HashMap<String, String>?
    ) {
        if (activityLauncher == null) {
            throw TorvenorException(TorvenorErrorCode.INIT_NOT_CALLED)
        }
        intent.putExtra("customer_identifier", identifier)
        intent.putExtra("document_id", documentId)
        intent.putExtra("token_id", tokenId)
        intent.putExtra("additional_data", additionalData)
        activityLauncher!!.launch(intent)
    }

    @Throws(TorvenorException::class)
    public fun init(activity: ComponentActivity, config: TorvenorConfig) {
        if (activity is OKycResponseListener) {
            init(activity, config, activity);
        } else {
            throw TorvenorException(TorvenorErrorCode.UNIMPLEMENTED_RESPONSE_LISTENER);
        }
    }


    public fun init(
        activity: ComponentActivity, config: TorvenorConfig, listener: OKycResponseListener
    ) {
        // The check runs before any state is assigned. A failed init leaves activityLauncher null,
        // so start keeps throwing INIT_NOT_CALLED.
        if (config.environment == null) {
            throw TorvenorException(
                TorvenorErrorCode.INVALID_INPUT, "Invalid value for Torvenor Environment"
            );
        }
        responseListener = WeakReference<OKycResponseListener>(listener);
        intent = Intent(activity, TorvenorActivity::class.java);
        // Changes the caller's config object before it is written into the Intent.
        config.serviceMode = TorvenorServiceMode.OKYC;
        intent.putExtra("config", config);
        intent.putExtra("aar_version", "4.0.9");
        intent.putExtra("navigation_graph", R.navigation.okyc);
        // AndroidX requires registerForActivityResult to be called before the activity reaches
        // STARTED, so init must run early, for example in onCreate.
        activityLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this);
    }
}
