/*
 * Runs an eSign signing flow and returns its outcome to the caller. onCreate reads an
 * "extraInputs" map, and startSigning stores it in the view model as a SignRequest and picks the
 * NSDL or ESignActivity provider. In FACE mode, the Face RD app must resolve first; if it does
 * not, the screen prompts an install through the store and polls in onResume until the app
 * appears. Each provider activity starts through one of two result launchers, whose callbacks end
 * the screen through finishWithSuccess (a JSON string) or finishWithFailure (a "failingBundle"
 * bundle). The view model's signingLaunched flag keeps a recreated activity from launching signing
 * twice.
 */
package com.torvenor.esignbiometric

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import kyc.base.BaseActivity
import com.torletec.dbsekycapi.ESignActivity
import com.nsdl.egov.esignaar.NsdlEsignActivity
import esign.ApiParams
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.enums.ModuleType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import model.SignRequest
import org.json.JSONException
import org.json.JSONObject
import resources.DialogRes
import resources.IntentActions
import resources.ScreenRes
import viewmodel.EsignViewModel

class EsignBiometricActivity : BaseActivity() {

    /**
     * Holds signData, signingLaunched and awaitingInstall. Being activity-scoped, it outlives
     * configuration-change recreation while the fields below do not.
     */
    private val viewModel: EsignViewModel by viewModels()
    private var confirmDialog: AlertDialog? = null
    /**
     * Created by showDownloadDialog; dismissing it, which the onResume poll does, is what resumes
     * signing through its dismiss listener.
     */
    private var installDialog: AlertDialog? = null
    /**
     * Remembered for the onResume poll; it stays null until showDownloadDialog runs, and the poll
     * does nothing while it is null.
     */
    private var environment: TorvenorEnvironment? = null
    /**
     * Set once the download dialog is shown and not reset in this class, so every later onResume
     * starts another poll.
     */
    private var resumeCheckPending = false

    /**
     * Receives the NSDL activity's result: RESULT_OK passes the "signedResponse" extra to
     * finishWithSuccess, RESULT_CANCELED finishes with code -1000, and any other code is ignored,
     * leaving the screen open.
     */
    private val signLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        when (result.resultCode) {
            Activity.RESULT_OK -> finishWithSuccess(result.data?.getStringExtra("signedResponse"))
            Activity.RESULT_CANCELED -> finishWithFailure(
                -1000,
                "Signing cancelled",
                errorCode = -1000,
                ""
            )

            else -> {
            }
        }
    }
    /**
     * Receives the result of ESignActivity, started by startEsignActivity for the "cvl" provider.
     */
    private val esignLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->

        when (result.resultCode) {
            // RESULT_OK goes through finishWithSuccess: with ERROR set, the error XML (an EsignResp
            // with status "0") becomes the "msg" field. Any other result is a cancel, as for NSDL.
            RESULT_OK -> {
                val intent = result.data

                // Comparing with true treats a null data intent as a non-error result, which then
                // passes a null XML on.
                if (intent?.getBooleanExtra("ERROR", false) == true) {
                    finishWithSuccess(intent.getStringExtra("ESIGN_ERROR_XML"))
                } else {

                    finishWithSuccess(intent?.getStringExtra("ESIGN_RESPONSE_XML"))

                }
            }

            else -> {

                finishWithFailure(-1000, "Signing cancelled", errorCode = -1000, "")

            }
        }
    }

    /**
     * On API 30+ the insets controller hides status and navigation bars; older versions use the
     * deprecated immersive-sticky flags, hence the suppression.
     */
    @Suppress("DEPRECATION")
    fun hideSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.systemBars())
        } else {
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    /**
     * Re-hides the bars on every touch, since bars the user swipes in would otherwise stay
     * visible.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        hideSystemBars()
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ScreenRes.activityLayout)


        // The typed getSerializable overload exists from API 33; older versions use the deprecated
        // untyped call with a cast.
        val inputMap: HashMap<*, *>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.extras?.getSerializable(
                "extraInputs",
                HashMap::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            intent?.extras?.getSerializable("extraInputs") as HashMap<*, *>?
        }

        // toString on a null value gives the text "null", so a missing key yields "null", not an
        // empty string; e.g. with no "seedDocId", seedDocId is "null".
        val txnId = inputMap?.get("txnId").toString()
        val docId = inputMap?.get("docId").toString()
        val xml = inputMap?.get("xml").toString()
        val aadhaarId = inputMap?.get("aadhaarId").toString()
        val sign = inputMap?.get("sign").toString()
        val seedDocId = inputMap?.get("seedDocId").toString()
        val provider = inputMap?.get("provider").toString()
        // A missing serviceMode defaults to FP and a missing environment to SANDBOX; a value of
        // another type makes the cast throw.
        val serviceMode = inputMap?.get("serviceMode") as TorvenorServiceMode? ?: TorvenorServiceMode.FP
        val environment =
            (inputMap?.get("environment") as TorvenorEnvironment?) ?: TorvenorEnvironment.SANDBOX
        val identifier = inputMap?.get("identifier").toString()

        // After recreation the view model still has signingLaunched set, so the provider is not
        // launched again; its result still arrives through the re-registered launchers.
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
            identifier = identifier,
        )
    }

    /**
     * Stores the request where the launch and finish methods read it, then maps "nsdl_v2" to
     * NsdlEsignActivity and "cvl" to ESignActivity. checkServiceAvailable runs that action once
     * Face RD is not needed or is present.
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
        identifier: String,
    ) {

        viewModel.signData =
            SignRequest(txnId, docId, xml, aadhaarId, type, seedDocId, provider, identifier)

        val action: () -> Unit = when (provider) {

            "nsdl_v2" -> {
                { startNsdlEsignActivity(environment) }
            }

            "cvl" -> {
                { startEsignActivity(environment) }
            }

            else -> {
                // Any other provider, including "null" from a missing key, goes to NSDL; passing
                // an empty provider makes the install prompt's OK path pick NSDL as well.
                checkServiceAvailable(
                    serviceMode,
                    environment,
                    ""
                ) {
                    startNsdlEsignActivity(environment)
                }
                // Returns so the shared call below does not run a second time for this provider.
                return
            }
        }

        checkServiceAvailable(serviceMode, environment, provider, action)
    }

    override fun onResume() {
        super.onResume()
        hideSystemBars()
        // After returning from the store, this polls on a background thread until the Face RD
        // package resolves, then dismisses the install dialog, whose dismiss listener runs
        // onInstalled and continues signing. The poll ends when the activity is destroyed.
        if (resumeCheckPending) {
            lifecycleScope.launch(Dispatchers.IO) {
                if (environment != null) {
                    // Waits until the Face RD app has been installed
                    while (!isFaceRdInstalled(environment!!)) {
                        // ensureActive throws CancellationException once lifecycleScope is
                        // cancelled, which is the only exit while the package is still missing.
                        ensureActive()
                    }
                    installDialog?.dismiss()
                }
            }
        }
    }

    /**
     * Shows the waiting dialog on the main thread and arms the onResume poll. The dismiss listener
     * clears awaitingInstall and calls onInstalled, so whatever dismisses the dialog continues
     * signing.
     */
    fun showDownloadDialog(
        onInstalled: () -> Unit,
        environment: TorvenorEnvironment
    ) {
        try {
            CoroutineScope(Dispatchers.Main).launch {
                val builder = AlertDialog.Builder(this@EsignBiometricActivity)
                builder.setView(ScreenRes.downloadDialogLayout)
                installDialog = builder.create()

                installDialog?.setOnDismissListener {
                    viewModel.awaitingInstall = false
                    onInstalled()
                }
                installDialog?.show()
                // The onResume poll reads this field and skips polling while it is null.
                this@EsignBiometricActivity.environment = environment
                resumeCheckPending = true

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only FACE mode needs the Face RD app; for FP, or when the app is present, onInstalled runs
     * at once. For example, FP with no Face RD app still signs directly.
     */
    fun checkServiceAvailable(
        serviceMode: TorvenorServiceMode,
        environment: TorvenorEnvironment,
        provider: String,
        onInstalled: () -> Unit
    ) {
        if (serviceMode == TorvenorServiceMode.FACE && !isFaceRdInstalled(environment)) {
            showInstallPrompt(environment, provider, onInstalled)
        } else {
            onInstalled()
        }
    }

    /**
     * Production checks the production package and every other environment checks the
     * non-production one. The app counts as installed when the query returns at least one
     * activity.
     */
    fun isFaceRdInstalled(environment: TorvenorEnvironment): Boolean {
        val packageName =
            if (environment == TorvenorEnvironment.PRODUCTION)
                "in.gov.uidai.facerd"
            else
                "in.gov.uidai.facerd.nonprod"

        val intent = Intent().apply { setPackage(packageName) }
        // A null list, as when there is no package manager, counts as not installed.
        return queryIntentActivities(intent)?.any() == true
    }

    /**
     * API 33 added the ResolveInfoFlags overload; flags of 0 request no extra matching options.
     */
    fun queryIntentActivities(intent: Intent): MutableList<ResolveInfo>? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            applicationContext?.packageManager
                ?.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            applicationContext?.packageManager
                ?.queryIntentActivities(intent, 0)
        }


    /**
     * Asks for the Face RD app. In production, OK opens the store if the app is still missing, or
     * starts the provider if it appeared meanwhile. In other environments OK finishes with code
     * 1002, since the store link only covers the production package.
     */
    fun showInstallPrompt(
        environment: TorvenorEnvironment,
        provider: String,
        onInstalled: () -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            val builder = AlertDialog.Builder(this@EsignBiometricActivity)
            builder.setTitle(DialogRes.installTitle)
            builder.setMessage(
                if (environment == TorvenorEnvironment.PRODUCTION)
                    DialogRes.installMessageProduction
                else
                    DialogRes.installMessageNonProduction
            )

            builder.setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
                if (environment == TorvenorEnvironment.PRODUCTION) {
                    if (!isFaceRdInstalled(environment)) {
                        openPlayStoreForFaceRd(onInstalled, environment)
                    } else {
                        // In effect, "cvl" goes to ESignActivity and any other provider string
                        // goes to NSDL.
                        if (provider != "cvl" || provider == "NSDL_V2") {
                            startNsdlEsignActivity(environment)
                        } else {
                            startEsignActivity(environment)
                        }
                    }

                } else {
                    finishWithFailure(
                        1002,
                        "Please install face rd app and try again",
                        errorCode = 1002,
                        failingUrl = ""
                    )
                }

            }
            // show() creates and displays the dialog and returns it, kept in confirmDialog.
            confirmDialog = builder.show()
        }
    }

    /**
     * Set before leaving for the store; only the download dialog's dismiss listener clears it.
     */
    fun openPlayStoreForFaceRd(onInstalled: () -> Unit, environment: TorvenorEnvironment) {
        viewModel.awaitingInstall = true
        try {
            // Tries the store app's market URI first; if no app handles it,
            // ActivityNotFoundException falls back to the store's web page. Either way the waiting
            // dialog follows.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    "market://details?id=in.gov.uidai.facerd".toUri()
                )
            )
            showDownloadDialog(onInstalled, environment)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    "https://play.google.com/store/apps/details?id=in.gov.uidai.facerd".toUri()
                )
            )
            showDownloadDialog(onInstalled, environment)
        }
    }

    /**
     * Passes the stored XML and "PROD" or "UAT" in an ApiParams extra and launches through
     * esignLauncher. signingLaunched is set only after launch returns; a failure shows a toast and
     * finishes with code 1002 and the not-installed error code.
     */
    fun startEsignActivity(environment: TorvenorEnvironment) {
        try {
            val apiParams = ApiParams()
            // A missing request sends an empty XML.
            apiParams.xml = viewModel.signData?.xml ?: ""
            val intent = Intent(this, ESignActivity::class.java)
            apiParams.environment =
                if (environment == TorvenorEnvironment.PRODUCTION) "PROD" else "UAT"
            intent.putExtra(
                "API_PARAMS",
                apiParams
            ) //apiParams is the custom object created to pass the parameters
            esignLauncher.launch(intent)
            viewModel.signingLaunched = true
        } catch (e: Exception) {
            Toast.makeText(this, TorvenorErrorCode.ESP_APP_NOT_INSTALLED.message, Toast.LENGTH_SHORT)
                .show()
            finishWithFailure(
                1002,
                TorvenorErrorCode.ESP_APP_NOT_INSTALLED.message,
                errorCode = TorvenorErrorCode.ESP_APP_NOT_INSTALLED.errorCode,
                ""
            )
        }
    }



    /**
     * Same pattern for NSDL: env is "PROD" or "PREPROD", a fixed returnUrl is added, and the
     * result comes back through signLauncher.
     */
    fun startNsdlEsignActivity(environment: TorvenorEnvironment) {
        try {
            val env = if (environment == TorvenorEnvironment.PRODUCTION) "PROD" else "PREPROD"
            val intent = Intent(
                this, NsdlEsignActivity::class.java
            )
            intent.action = IntentActions.action()
            // A null signData puts a null "msg" extra.
            intent.putExtra("msg", viewModel.signData?.xml)
            intent.putExtra("env", env)
            intent.putExtra(
                "returnUrl", "com.torvenor.in.esign2sdk"
            )
            signLauncher.launch(intent)
            viewModel.signingLaunched = true

        } catch (e: Exception) {
            Toast.makeText(this, TorvenorErrorCode.ESP_APP_NOT_INSTALLED.message, Toast.LENGTH_SHORT)
                .show()
            finishWithFailure(
                1002,
                TorvenorErrorCode.ESP_APP_NOT_INSTALLED.message,
                errorCode = TorvenorErrorCode.ESP_APP_NOT_INSTALLED.errorCode,
                ""
            )
        }

    }

    /**
     * Uses responseCode as the activity result code, e.g. -1000 for a cancel, and puts the details
     * in a "failingBundle" bundle extra tagged with the module type.
     */
    fun finishWithFailure(responseCode: Int, message: String, errorCode: Int, failingUrl: String) {
        var bundle: Bundle = bundleOf(
            "message" to message,
            "response_code" to responseCode,
            "screen_name" to viewModel.clear(),
            "esign_state" to viewModel.clear(),
            "error_code" to errorCode,
            "failing_url" to failingUrl
        )
        // A message that parses as a JSON object is replaced by "Authentication Success", with
        // npci_txn_id copied out when present. For example, {"npci_txn_id":"X"} yields message
        // "Authentication Success" and npci_txn_id "X".
        if (isJsonMessage(message)) {
            try {
                val json = JSONObject(message)
                if (json.has("npci_txn_id")) {
                    bundle.putString("npci_txn_id", json.getString("npci_txn_id"))
                }
                bundle.putString("message", "Authentication Success")
            } catch (e: JSONException) {
                // invalid JSON → ignore
            }
        } else {
            bundle.putString("message", message)
        }
        val intent = Intent()
        intent.putExtra("module", ModuleType.ESIGN_BIOMETRICS.toString())
        intent.putExtra("failingBundle", bundle)
        setResult(responseCode, intent)
        finish()
    }

    /**
     * True only when the whole message parses as a JSON object; plain text or a JSON array gives
     * false.
     */
    fun isJsonMessage(message: String): Boolean {
        return try {
            JSONObject(message)
            true
        } catch (err: JSONException) {
            false
        }
    }

    /**
     * Packs the signed response and the stored request into one JSON string under
     * "signCompletionResponse", then returns RESULT_OK.
     */
    fun finishWithSuccess(signedResponseXml: String?) {
        try {
            val resultObject = JSONObject()
            // For type "seed", documentId is seedDocId and seeding is true; any other type uses
            // the request's documentId and false.
            if (viewModel.signData?.type == "seed") {
                resultObject.put("documentId", viewModel.signData?.seedDocId)
                resultObject.put("seeding", true)

            } else {
                resultObject.put("documentId", viewModel.signData?.documentId)
                resultObject.put("seeding", false)
            }
            // JSONObject.put with a null value removes the key, so a null response leaves "msg"
            // out of the result.
            resultObject.put("msg", signedResponseXml)
            resultObject.put("identifier", viewModel.signData?.identifier)
            resultObject.put("obj", viewModel.signData?.aadhaarId)
            resultObject.put("txnId", viewModel.signData?.txnId)
            // method is always "FP", whichever serviceMode the request used.
            resultObject.put("method", "FP")
            resultObject.put("provider", viewModel.signData?.provider)

            val intent = Intent()
            intent.putExtra("signCompletionResponse", resultObject.toString())
            intent.putExtra("module", ModuleType.ESIGN_BIOMETRICS.toString())
            setResult(RESULT_OK, intent)
            finish()
        } catch (e: Exception) {
        }
    }

}
