/*
 * Opens a UPI app to authorize an eSign mandate and turns that app's reply into a JSON result for
 * the caller. onCreate reads a package name and an intent URL from the extraInputs map and calls
 * launchUpiApp. launchUpiApp either starts the UPI intent through activityResultLauncher or, if no
 * app can handle it, ends at once with code 1101. The launcher's callback hands the reply to
 * onUpiResult, which parses it and calls finishWithStatus. Both paths end in finishWithStatus,
 * which always sets RESULT_OK, so callers read success or failure from the JSON.
 */
package com.torvenor.esignMandate

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import java.util.HashMap
import mandate.Layouts
import org.json.JSONObject
import com.torvenor.digioupi.data.model.TransactionStatus
import app.payment.callback.UpiResponseParser

class EsignMandateActivity : AppCompatActivity() {
    /**
     * Registered as a field initializer so registration happens before the activity starts, as
     * registerForActivityResult requires.
     */
    val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onUpiResult(this, result)
    }

    companion object {
        /**
         * Takes the activity explicitly because it lives in the companion object; it ends with
         * 1103 and true only when the parsed status is SUCCESS, and with 1104 and false otherwise.
         */
        fun onUpiResult(activity: EsignMandateActivity, activityResult: ActivityResult) {
            // Anything other than a successful transaction is reported as an authentication failure
            var upiResponseCode = 1104
            var upiMessage = "UPI authentication failure"
            var status = false
            if (activityResult.data != null) {
                // The UPI app's reply is read from the "response" extra; a missing extra or
                // missing data leaves the failure values in place.
                val result = activityResult.data?.getStringExtra("response")
                if (result != null) {
                    try {
                        val upiResponse = UpiResponseParser.parseUpiResponse(result)
                        // Every status other than SUCCESS, including pending ones, falls to the
                        // empty branch and keeps the failure result.
                        when (upiResponse.transactionStatus) {
                            TransactionStatus.SUCCESS -> {
                                upiMessage = "Mandate created successfully"
                                upiResponseCode = 1103
                                status = true
                            }
                            else -> {
                            }

                        }
                    } catch (e: Exception) {
                        // An unparseable response keeps the failure result

                    }

                }

            }
            activity.finishWithStatus(status, upiMessage, upiResponseCode)
        }
    }

    /**
     * The JSON goes under the key "upiFailureObj" for success and failure alike. The result code
     * is RESULT_OK either way, so "status" and "statusCode" carry the real outcome.
     */
    fun finishWithStatus(status: Boolean, message: String, responseCode: Int) {
        val upiFailureObj = JSONObject()
        upiFailureObj.put("status", status)
        upiFailureObj.put("message", message)
        upiFailureObj.put("statusCode", responseCode)

        val resultIntent = Intent()
        resultIntent.putExtra("upiFailureObj", upiFailureObj.toString())
        resultIntent.putExtra("module", ModuleType.ESIGN_MANDATE.toString())

        setResult(android.app.Activity.RESULT_OK, resultIntent);

        finish()
    }

    fun launchUpiApp(packageName: String, intentUrl: String) {
        val upiPaymentIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(intentUrl)
            setPackage(packageName)
        }
        // resolveActivity returns null when no installed activity in the given package handles
        // this ACTION_VIEW URL.
        if (upiPaymentIntent.resolveActivity(packageManager) != null)
            activityResultLauncher.launch(upiPaymentIntent)
        else {
            finishWithStatus(false, "UPI app not install in phone", 1101)
            Toast.makeText(this, "UPI app not install in phone", Toast.LENGTH_SHORT).show()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.activityMain)
        // On Android 13 and up, the typed getSerializable returns null through as? if the extra is
        // not a HashMap. The older path uses a plain cast, which throws if the extra has another
        // type.
        val upiLaunchData: HashMap<String, String>? =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
                (intent?.extras?.getSerializable(
                    "extraInputs",
                    HashMap::class.java
                ) as? HashMap<String, String>)
            else
                (intent?.extras?.getSerializable("extraInputs") as HashMap<String, String>?)
        // A missing key reaches launchUpiApp as the text "null", not as a null value. A recreated
        // activity does not open the UPI app again: the one already open answers its launcher.
        if (savedInstanceState == null) launchUpiApp(
            upiLaunchData?.get("packageName").toString(),
            upiLaunchData?.get("intentUrl").toString()
        )
    }

    /**
     * Runs on every resume because the system bars can come back while the UPI app is in front.
     * Android 11 and up uses WindowInsetsController; older versions use immersive-sticky flags.
     */
    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.systemBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }
}
