/*
 * Runs one eSign signing step: it reads the signing inputs from the launching intent, stores them
 * as a SignRequest in the view model, and hands the request XML to one of two external signing
 * activities chosen by provider. In face mode it first checks whether the face RD package
 * resolves, and in production it offers a store install before continuing. Results from either
 * launcher end in finishWithSignedResponse, which returns RESULT_OK with a JSON completion string,
 * or in finishWithError, which returns a custom code with a bundle. The view model holds the
 * request and the signingLaunched flag, so both outlive activity recreation.
 */
package com.torvenor.esignotp

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import viewmodel.EsignViewModel
import esign.ApiParams
import com.torletec.dbsekycapi.ESignActivity
import com.nsdl.egov.esignaar.NsdlEsignActivity
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.enums.ModuleType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import model.SignRequest
import com.torvenor.sdk.R
import resources.IntentActions

class EsignOtpActivity : AppCompatActivity() {
    /**
     * Shared state for the flow: the request is written in startSigning and read at launch and
     * completion, and signingLaunched keeps onCreate from launching twice.
     */
    private val viewModel: EsignViewModel by viewModels()
    private lateinit var nsdlLauncher: ActivityResultLauncher<Intent>
    private lateinit var esignLauncher: ActivityResultLauncher<Intent>
    /**
     * These keep the last shown face-app and install dialogs; both are assigned inside
     * main-dispatcher coroutines.
     */
    private var errorDialog: AlertDialog? = null
    private var installDialog: AlertDialog? = null
    /**
     * Every touch re-hides the system bars before normal dispatch, so bars revealed by a swipe go
     * away on the next touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        hideSystemBars()
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_esign_otp)
        // Both launchers are registered on every onCreate, before the signingLaunched check,
        // because the result API needs registration before the activity starts, and a recreated
        // activity must register again to receive a result from a flow it launched earlier.
        nsdlLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            onNsdlResult(result)
        }
        esignLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            onEsignResult(result)
        }
        // API 33 and later use the typed getSerializable; older versions cast the untyped result.
        // A missing extra gives a null map.
        val inputMap: Map<*, *>? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent?.extras?.getSerializable("extraInputs", HashMap::class.java)
            } else {
                intent?.extras?.getSerializable("extraInputs") as HashMap<*, *>?
            }

        // Calling toString on a nullable value turns a missing key or a missing map into the text
        // "null", not an empty string.
        val txnId = inputMap?.get("txnId").toString()
        val docId = inputMap?.get("docId").toString()
        val xml = inputMap?.get("xml").toString()
        val aadhaarId = inputMap?.get("aadhaarId").toString()
        val sign = inputMap?.get("sign").toString()
        val seedDocId = inputMap?.get("seedDocId").toString()
        val provider = inputMap?.get("provider").toString()
        // An absent value falls back to FP here and to SANDBOX below; a value of another type
        // makes the cast throw ClassCastException.
        val serviceMode =
            inputMap?.get("serviceMode") as TorvenorServiceMode?
                ?: TorvenorServiceMode.FP

        val environment =
            inputMap?.get("environment") as TorvenorEnvironment?
                ?: TorvenorEnvironment.SANDBOX
        val identifier = inputMap?.get("identifier").toString()

        // Once an external signing activity has been started, a recreated activity does not start
        // it again and waits for the launcher result instead.
        if (viewModel.signingLaunched) return
        startSigning(
            txnId = txnId,
            docId = docId,
            xml = xml,
            aadhaarId = aadhaarId,
            seedDocId = seedDocId,
            provider = provider,
            type = sign,
            serviceMode = serviceMode,
            environment = environment,
            identifier = identifier
        )
    }

    override fun onResume() {
        super.onResume()
        hideSystemBars()
    }

    /**
     * Returns the given code as the activity result, for example -1000 for a cancel or 1002 when
     * an app is missing, rather than RESULT_OK or RESULT_CANCELED.
     */
    fun finishWithError(
        responseCode: Int,
        message: String?,
        errorCode: Int,
        failingUrl: String
    ) {
        // Each run block clears the view model's result while the bundle is being built, and
        // stores null under its key.
        val bundle = bundleOf(
            "message" to message,
            "response_code" to responseCode,
            "screen_name" to run {
                viewModel.clearResult()
                null
            },
            "esign_state" to run {
                viewModel.clearResult()
                null
            },
            "error_code" to errorCode,
            "failing_url" to failingUrl
        )
        // A message such as {"npci_txn_id":"X"} adds npci_txn_id "X" and replaces the message with
        // "Authentication Success". Text that is not JSON is put back unchanged.
        if (isJson(message)) {
            try {
                val json = JSONObject(message)
                if (json.has("npci_txn_id")) {
                    bundle.putString("npci_txn_id", json.getString("npci_txn_id"))
                }
                bundle.putString("message", "Authentication Success")
            } catch (_: JSONException) {
            }
        } else {
            bundle.putString("message", message)
        }

        val resultIntent = Intent().apply {
            putExtra("failingBundle", bundle)
            // The module tag tells the caller which flow produced this failure bundle.
            putExtra("module", ModuleType.ESIGN_OTP.toString())
        }
        setResult(responseCode, resultIntent)
        finish()
    }

    private fun onNsdlResult(activityResult: ActivityResult) {
        // Result codes other than OK and CANCELED match neither branch, so the activity is left
        // open.
        when (activityResult.resultCode) {
            Activity.RESULT_OK -> {
                val signedResponse = activityResult.data?.getStringExtra("signedResponse")
                finishWithSignedResponse(signedResponse)
            }

            Activity.RESULT_CANCELED -> {
                finishWithError(
                    -1000,
                    "Signing cancelled",
                    -1000,
                    ""
                )
            }
        }
    }

    /**
     * Builds the completion JSON from the stored request and returns it with RESULT_OK. This is
     * also the path for ESP error XML (an EsignResp with status "0") and for null responses.
     */
    fun finishWithSignedResponse(signedResponseXml: String?) {
        // JSONObject.put with a null value removes the key, so a null response XML or request
        // field is left out of the JSON rather than written as null. If any exception is thrown,
        // the empty catch sets no result and does not finish the activity here.
        try {
            val response = JSONObject().apply {
                // The type comes from the "sign" input. "seed" reports seedDocId and seeding true;
                // any other value reports the document id.
                if (viewModel.request()?.type() == "seed") {
                    put("documentId", viewModel.request()?.seedDocId())
                    put("seeding", true)
                } else {
                    put("documentId", viewModel.request()?.documentId())
                    put("seeding", false)
                }
                put("msg", signedResponseXml)
                put("identifier", viewModel.request()?.identifier())
                put("obj", viewModel.request()?.obj())
                put("txnId", viewModel.request()?.txnId())
                // The method is written as "FP" whatever service mode started the flow, and the
                // module tag below is ESIGN_BIOMETRICS.
                put("method", "FP")
                put("provider", viewModel.request()?.provider())
            }

            val resultIntent = Intent().apply {
                putExtra("signCompletionResponse", response.toString())
                putExtra("module", ModuleType.ESIGN_BIOMETRICS.toString())
            }
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        } catch (_: Exception) {
        }
    }


    private fun onEsignResult(activityResult: ActivityResult) {
        // With RESULT_OK, the ERROR flag chooses the error XML over the response XML, and both end
        // in finishWithSignedResponse. Any other result code is a cancel, as for NSDL.
        val signedData: String? = if (activityResult.resultCode == Activity.RESULT_OK) {
            val data = activityResult.data
            if (data?.getBooleanExtra("ERROR", false) == true) {
                data.getStringExtra("ESIGN_ERROR_XML")
            } else {
                data?.getStringExtra("ESIGN_RESPONSE_XML")
            }
        } else {
            finishWithError(-1000, "Signing cancelled", -1000, "")
            return
        }
        finishWithSignedResponse(signedData)
    }

    /**
     * API 30 and later hide the bars through the insets controller. Older versions use flags,
     * where IMMERSIVE_STICKY lets the bars show briefly on a swipe and then hide again.
     */
    private fun hideSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.systemBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    /**
     * Returns true only when the whole message parses as a JSON object, so plain text or a JSON
     * array gives false.
     */
    private fun isJson(message: String?): Boolean {
        return try {
            JSONObject(message)
            true
        } catch (_: JSONException) {
            false
        }
    }

    /**
     * The request is stored before routing because both launchers and finishWithSignedResponse
     * read it from the view model.
     */
    fun startSigning(
        txnId: String,
        docId: String,
        xml: String,
        aadhaarId: String,
        seedDocId: String,
        provider: String,
        type: String,
        serviceMode: TorvenorServiceMode,
        environment: TorvenorEnvironment,
        identifier: String
    ) {

        viewModel.setRequest(
            SignRequest(
                txnId = txnId,
                documentId = docId,
                xml = xml,
                aadhaarId = aadhaarId,
                type = type,
                seedDocId = seedDocId,
                provider = provider,
                identifier = identifier
            )
        )

        // For example, "cvl" with FP launches ESignActivity, while "nsdl_v2" with FACE and the
        // face app present leaves the when and reaches launchNsdl.
        when (provider) {
            "nsdl_v2" -> {
                if (serviceMode == TorvenorServiceMode.FACE) {
                    if (!isFaceAppInstalled(environment)) {
                        this.showFaceAppDialog(environment, provider)
                        return
                    }
                }
            }

            "cvl" -> {
                if (serviceMode == TorvenorServiceMode.FACE) {
                    if (!isFaceAppInstalled(environment)) {
                        this.showFaceAppDialog(environment, provider)
                        return
                    }
                    this.launchEsignActivity(environment)
                } else {
                    this.launchEsignActivity(environment)
                }
                // This return keeps "cvl" from falling through to launchNsdl.
                return
            }

            else -> {
                if (serviceMode == TorvenorServiceMode.FACE) {
                    if (!isFaceAppInstalled(environment)) {
                        // Passing "" means the dialog's OK later takes the NSDL path, because ""
                        // is not "cvl".
                        this.showFaceAppDialog(environment, "")
                        return
                    }
                }
            }
        }

        // This is reached for "nsdl_v2" and any other provider outside "cvl", unless the face-app
        // dialog returned first.
        launchNsdl(environment)
    }

    /**
     * The loading flag is set here and only cleared when the install dialog is dismissed, which
     * continues signing.
     */
    private fun openFaceAppStore(onInstalled: () -> Unit) {
        // The market scheme is tried first; when no app handles it, ActivityNotFoundException
        // switches to the Play Store web URL. In both cases the install dialog follows.
        viewModel.setLoading(true)
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=in.gov.uidai.facerd")
            )
            startActivity(intent)
            showInstallDialog(onInstalled)
        } catch (_: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=in.gov.uidai.facerd")
                )
            )
            showInstallDialog(onInstalled)
        }
    }

    /**
     * Queries with no flags. API 33 and later take ResolveInfoFlags, and older versions take the
     * deprecated int overload.
     */
    private fun queryActivities(intent: Intent): List<ResolveInfo>? {
        val context = applicationContext
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.packageManager?.queryIntentActivities(
                intent,
                PackageManager.ResolveInfoFlags.of(0L)
            )
        } else {
            @Suppress("DEPRECATION")
            context?.packageManager?.queryIntentActivities(intent, 0)
        }
    }


    /**
     * OK acts only in PRODUCTION. In other environments it finishes with 1002.
     */
    private fun showFaceAppDialog(environment: TorvenorEnvironment, provider: String) {
        // The dialog has only an OK button. In production, OK checks the face app again and either
        // opens the store, continuing signing after the install dialog, or launches right away.
        CoroutineScope(Dispatchers.Main).launch {
            val builder = AlertDialog.Builder(this@EsignOtpActivity)
            builder.setTitle(R.string.error_title)
            builder.setMessage(
                if (environment == TorvenorEnvironment.PRODUCTION)
                    R.string.face_app_prod_message
                else R.string.face_app_uat_message
            )
            builder.setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
                if (environment == TorvenorEnvironment.PRODUCTION) {
                    if (!isFaceAppInstalled(environment)) {
                        openFaceAppStore {
                            if (provider != "cvl") launchNsdl(environment) else launchEsignActivity(environment)
                        }
                    } else {
                        // Any provider other than "cvl", including the "" passed from the default
                        // branch, goes to NSDL.
                        if (provider == "NSDL_V2" || provider != "cvl") {
                            this@EsignOtpActivity.launchNsdl(environment)
                        } else {
                            this@EsignOtpActivity.launchEsignActivity(environment)
                        }
                    }
                } else {
                    // In every environment other than PRODUCTION, OK finishes the activity with
                    // 1002 instead of offering an install.
                    finishWithError(1002, "Please install face rd app and try again", 1002, "")
                }
            }

            errorDialog = builder.show()
        }
    }

    /**
     * The dismiss listener clears the loading flag and runs onInstalled on any dismissal, without
     * checking again that the app is now installed.
     */
    private fun showInstallDialog(onInstalled: () -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val builder = AlertDialog.Builder(this@EsignOtpActivity)
            builder.setView(R.layout.dialog_face_app_install)
            installDialog = builder.create()
            installDialog?.setOnDismissListener {
                viewModel.setLoading(false)
                onInstalled()
            }
            installDialog?.show()
        }
    }

    /**
     * SANDBOX maps to "UAT" and every other environment maps to "PROD". A missing request gives an
     * empty XML string.
     */
    fun launchEsignActivity(environment: TorvenorEnvironment) {
        // If any exception is thrown while building or launching, a toast is shown and the
        // activity finishes with 1002 and the ESP_APP_NOT_INSTALLED message and code.
        try {
            val apiParams = ApiParams()
            apiParams.setXml(viewModel.request()?.xml() ?: "")

            val esignIntent = Intent(this, ESignActivity::class.java)
            apiParams.setEnvironment(
                if (environment == TorvenorEnvironment.SANDBOX) {
                    "UAT"
                } else {
                    "PROD"
                }
            )
            esignIntent.putExtra("API_PARAMS", apiParams)
            esignLauncher.launch(esignIntent)
            // The flag is set only after launch returns without throwing, so a failed launch
            // leaves it false.
            viewModel.signingLaunched = true
        } catch (_: Exception) {
            val esignError = TorvenorErrorCode.ESP_APP_NOT_INSTALLED
            Toast.makeText(this, esignError.message, Toast.LENGTH_SHORT).show()
            finishWithError(
                1002,
                esignError.message,
                esignError.errorCode,
                failingUrl = ""
            )
        }
    }

    /**
     * PRODUCTION maps to "PROD" and every other environment to "PREPROD". The XML from the stored
     * request is sent as "msg", and the return URL is fixed.
     */
    fun launchNsdl(environment: TorvenorEnvironment) {
        try {
            val env = if (environment == TorvenorEnvironment.PRODUCTION)
                "PROD"
            else "PREPROD"

            val nsdlIntent = Intent(this, NsdlEsignActivity::class.java).apply {
                // Failures here fall into the same catch as a failed launch, which finishes the
                // activity with 1002.
                action = IntentActions.action()
                putExtra("msg", viewModel.request()?.xml())
                putExtra("env", env)
                putExtra("returnUrl", "com.torvenor.in.esign2sdk")
            }
            nsdlLauncher.launch(nsdlIntent)
            viewModel.signingLaunched = true
        } catch (_: Exception) {
            val esignError = TorvenorErrorCode.ESP_APP_NOT_INSTALLED
            Toast.makeText(this, esignError.message, Toast.LENGTH_SHORT).show()
            finishWithError(
                1002,
                esignError.message,
                esignError.errorCode,
                failingUrl = ""
            )
        }
    }

    /**
     * The intent names only a package, so any activity in the environment's face RD package
     * counts. The loop returns true on the first match, and a null or empty list gives false.
     */
    private fun isFaceAppInstalled(environment: TorvenorEnvironment): Boolean {
        val faceRdPackage = if (environment == TorvenorEnvironment.PRODUCTION)
            "in.gov.uidai.facerd"
        else
            "in.gov.uidai.facerd.nonprod"
        val intent = Intent().apply {
            setPackage(faceRdPackage)
        }

        val activities = queryActivities(intent)
        for (activity in activities.orEmpty()) {
            return true
        }
        return false
    }
}
