/*
 * Hosts a KYC workflow web page and answers its requests for native features: file inputs, photo
 * and video capture, geolocation, UPI app listing and launch, and the end of the workflow. Chrome
 * hooks such as onShowFileChooser and onGeolocationPermissionsShowPrompt first store the page's
 * pending callback in the inherited viewModel. They then go through permission checks, capture
 * navigation, a settings prompt or a picker, and each result handler later completes that stored
 * callback. Replies to the page are javascript: URLs loaded into the WebView. Every ending path
 * posts one bundle under "torvenor_result" to the activity's fragment manager.
 */
package `in`.torvenor.sdk.kyc.workflow.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

import appinfo.AppInfo
import appinfo.AppInfoUtils

import bridge.WorkflowCallback

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.location.SettingsClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import directions.WorkflowFragmentDirections

import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.model.JSInterface
import `in`.torvenor.sdk.gateway.ui.WebviewFragment
import `in`.torvenor.sdk.gateway.viewmodel.TorvenorViewModel
import `in`.torvenor.sdk.kyc.workflow.interfaces.AndroidKycListener

import org.json.JSONObject

import res.R

import torvenor.kyc.state.KycStateViewModel

import support.Bootstrap

import com.torvenor.digioupi.data.model.TransactionStatus
import app.payment.callback.UpiResponseParser

/**
 * Extends the web view base fragment by overriding its window, geolocation and file chooser hooks,
 * and implements WorkflowCallback for workflow endings, URL opening and UPI handling.
 */
class WorkflowFragment : WebviewFragment(), WorkflowCallback {
    /**
     * Shared with the activity. sendResult reads its documentId, and AndroidKycListener receives
     * it together with stateViewModel.
     */
    val torvenorViewModel: TorvenorViewModel by activityViewModels()
    /**
     * Scoped to this fragment, while torvenorViewModel is shared with the activity.
     */
    val stateViewModel: KycStateViewModel by viewModels { KycStateViewModel.factory }

    /**
     * Reused across calls, so each enableLocation call adds one more location request to it before
     * building the settings request.
     */
    private val locationSettingBuilder = LocationSettingsRequest.Builder()
    /**
     * Null until the first image-source dialog is shown; each later dialog replaces it.
     */
    var dialog: AlertDialog? = null

    /**
     * Started only from enableLocation when the settings failure is resolvable. RESULT_OK grants
     * the stored origin without retaining it. Any other result, including a null one, refuses the
     * origin and ends the workflow.
     */
    private val locationSettingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { activityResult: ActivityResult? ->
            if (activityResult?.resultCode == Activity.RESULT_OK) {
                viewModel.geoLocationPermissionCallback?.invoke(
                    viewModel.geoLocationOrigin,
                    true,
                    false
                )
            } else {
                // Handle the case where the user rejects the location turn-on request
                viewModel.geoLocationPermissionCallback?.invoke(
                    viewModel.geoLocationOrigin,
                    false,
                    false
                )
                finishWithResult(
                    TorvenorErrorCode.LOCATION_SETTING_NOT_ENABLED.errorCode,
                    TorvenorErrorCode.LOCATION_SETTING_NOT_ENABLED.message,
                    null
                )
            }
        }

    /**
     * Starts from failure defaults (1104, not successful). Only a "response" extra whose parsed
     * transactionStatus is SUCCESS switches them to 1103 and success. Every path, whether data is
     * missing, the extra is missing or parsing throws, posts exactly one status to the page.
     */
    private var upiLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        var statusMessage = "UPI authentication failure"
        var statusCode = 1104
        var statusSuccess = false
        if (result?.data != null) {
            val data: Intent? = result.data
            val response = data?.getStringExtra("response")
            if (response != null) {
                try {
                    // A null parse result makes `!!` throw, and the catch below then posts the
                    // failure defaults.
                    val responseJSON = UpiResponseParser.parseUpiResponse(response)!!
                    val transactionStatus: TransactionStatus? = responseJSON.transactionStatus
                    if (transactionStatus == TransactionStatus.SUCCESS) {
                        statusMessage = "UPI authentication successfully"
                        statusCode = 1103
                        statusSuccess = true
                    }
                    postStatusToJs(statusSuccess, statusMessage, statusCode)
                } catch (e: java.lang.Exception) {
                    postStatusToJs(statusSuccess, statusMessage, statusCode)
                }
            } else {
                postStatusToJs(statusSuccess, statusMessage, statusCode)
            }
        } else {
            postStatusToJs(statusSuccess, statusMessage, statusCode)
        }
    }

    /**
     * Builds a JSON object and hands it to the page's getUpiResponse as an object literal. For
     * example, (false, "UPI app not install in phone", 1101) passes status false, that message and
     * statusCode 1101. That call also shows a toast, because only 1101 toasts.
     */
    private fun postStatusToJs(statusSuccess: Boolean, statusMessage: String, statusCode: Int) {
        val jsonParam = JSONObject()
        jsonParam.put("status", statusSuccess)
        jsonParam.put("message", statusMessage)
        jsonParam.put("statusCode", statusCode)
        // Posted to the main looper so the WebView is touched on the UI thread, whichever thread
        // the caller ran on.
        Handler(Looper.getMainLooper()).post {
            binding?.webView?.loadUrl("javascript:getUpiResponse($jsonParam)")
            if (statusCode == 1101)
                Toast.makeText(this.requireContext(), statusMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only a returned intent carrying a data URI goes through parseResult. Otherwise the page gets
     * an empty array, so its pending file input is still answered.
     */
    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult: ActivityResult? ->
        if (activityResult!!.data?.data != null) {
            val results = WebChromeClient.FileChooserParams.parseResult(
                activityResult.resultCode,
                activityResult.data
            )
            viewModel.filePathCallback?.onReceiveValue(results)
        } else {
            viewModel.filePathCallback?.onReceiveValue(emptyArray())
        }
    }

    /**
     * Collects the denied permissions. A location request is recognised by the coarse-location key
     * being present, whether or not it was granted. If anything was denied, the workflow ends with
     * PERMISSIONS_REQUIRED and the denied list. If all were granted, the interrupted flow resumes:
     * enableLocation for location, otherwise a replay of onShowFileChooser.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissionResult ->
            val permissionNeedsToBeAllowed: MutableList<String> = ArrayList()
            var locationPermissionRequest = false
            for ((permission, isGranted) in permissionResult) {
                // Only an explicit false result counts as denied.
                if (java.lang.Boolean.FALSE == isGranted) {
                    permissionNeedsToBeAllowed.add(permission)
                }
                if (Manifest.permission.ACCESS_COARSE_LOCATION == permission) {
                    locationPermissionRequest = true
                }
            }
            if (permissionNeedsToBeAllowed.size > 0) {
                var message = ""
                // Picks the message in priority order by key presence, not by which key was
                // denied. For example, a request for CAMERA and RECORD_AUDIO with only audio
                // denied still shows the camera message.
                if (locationPermissionRequest) message =
                    "Please allow location permission" else if (permissionResult.containsKey(Manifest.permission.CAMERA)) message =
                    "Please allow camera permission" else if (permissionResult.containsKey(Manifest.permission.RECORD_AUDIO)) message =
                    "Please allow microphone permission"
                // The message stays empty when none of the three keys is present, and then no
                // toast is shown.
                if (message.length != 0) {
                    Toast.makeText(
                        requireContext(),
                        message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Report the denied location permission back to the web page
                if (locationPermissionRequest) {
                    // This branch is reached only with at least one denial, so the size check
                    // passes false and the page's origin is refused, not retained.
                    viewModel.geoLocationPermissionCallback?.invoke(
                        viewModel.geoLocationOrigin,
                        permissionNeedsToBeAllowed.size == 0,
                        false
                    )
                }
                finishWithResult(
                    TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode,
                    TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.message,
                    permissionNeedsToBeAllowed.toTypedArray<String>()
                )
            } else {
                if (locationPermissionRequest) { // if location permission allowed
                    enableLocation()
                } else { // if camera or micro phone permission
                    // The replay re-runs checkCameraPermissions, which now sees the grants and
                    // goes on to capture or the picker.
                    onShowFileChooser(viewModel.filePathCallback, viewModel.fileChooserParams)
                }
            }
        }

    /**
     * Registers the capture and offline-KYC result listeners and the JS bridge object during
     * creation, before any screen this fragment navigates to can post back.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.setCancelMessage(R.string.workflow_cancel_message)
        try {
            // Initialization failures are swallowed so the workflow page still opens.
            Bootstrap.initialize(requireContext())
        } catch (_: java.lang.Exception) {
        }

        // camera capture result
        setFragmentResultListener("camera_capture") { _, bundle ->
            if (bundle.getBoolean("retake")) {
                // A retake reopens the chooser with the stored params, which leads back to the
                // capture screen when capture is enabled.
                onShowFileChooser(viewModel.filePathCallback, viewModel.fileChooserParams)
                return@setFragmentResultListener
            }
            // API 33 and later use the typed getParcelable. Older versions use the deprecated
            // untyped one, hence the suppression.
            @Suppress("DEPRECATION")
            val fileUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable("fileUri", Uri::class.java)
            } else {
                bundle.getParcelable<Uri>("fileUri")
            }
            // A missing URI answers the page with an empty array, so its file input does not stay
            // pending.
            if (fileUri != null) {
                viewModel.filePathCallback?.onReceiveValue(arrayOf(fileUri))
            } else {
                viewModel.filePathCallback?.onReceiveValue(emptyArray())
            }
        }

        // Adds a bridge object named androidKycListener, built from both view models with this
        // fragment as its callback, to the inherited interface list.
        val jsInterface = JSInterface(
            "androidKycListener",
            AndroidKycListener(stateViewModel, torvenorViewModel, this)
        )
        viewModel.jsInterfaces.add(jsInterface)

        // offline kyc result
        requireActivity().supportFragmentManager.setFragmentResultListener(
            "offline_ekyc_workflow_result",
            this
        ) { _, bundle ->
            @Suppress("DEPRECATION")
            val uri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // This listener is on the activity's fragment manager with this fragment as
                // lifecycle owner, so a result posted there under "offline_ekyc_workflow_result"
                // reaches it.
                bundle.getParcelable("aadhaar_xml", Uri::class.java)
            } else {
                bundle.getParcelable<Uri>("aadhaar_xml")
            }
            // Unlike the capture listener, a missing URI here is answered with null instead of an
            // empty array.
            viewModel.filePathCallback?.onReceiveValue(if (uri != null) arrayOf(uri) else null)
            // JSONObject.quote escapes quotes and backslashes, so the share code can be embedded
            // as a JavaScript string literal.
            val shareCodeLiteral = JSONObject.quote(bundle.getString("share_code"))
            // The function runs immediately. If the page has an element with id
            // offline-kyc-share-code, it sets that element's value and fires an "input" event
            // through angular.element so the page's binding sees the change.
            binding?.webView?.loadUrl("javascript:window.onload = (function(){var inputElement = document.getElementById('offline-kyc-share-code');if(inputElement){inputElement.value = " + shareCodeLiteral + ";var el2 = angular.element(inputElement); el2.triggerHandler('input');}}) ();")
            // Asks the page to upload the file it has just received, passing the same quoted share
            // code.
            binding?.webView?.loadUrl("javascript:uploadOfflineKycFile(" + shareCodeLiteral + ")")
            // getInt gives 0 when the bundle has no response_code.
            val responseCode = bundle.getInt("response_code")
            val message = bundle.getString("message")
            val messageLiteral = JSONObject.quote(message)
            // The response code is wrapped in single quotes, so the page receives it as a string;
            // the message is a quoted literal.
            binding?.webView?.loadUrl("javascript:offlineKycSDKCallback('$responseCode',$messageLiteral)")
        }
    }

    /**
     * Window requests whose URI contains "offline-ekyc", in any letter case, are dropped without
     * creating a window. All other requests go to the base fragment.
     */
    override fun onCreateWindow(uri: Uri?, resultMsg: Message?) {
        if (uri != null && uri.toString().contains("offline-ekyc", true)) {
            return
        }
        super.onCreateWindow(uri, resultMsg)
    }

    /**
     * Stores origin and callback first, because permissionLauncher, enableLocation and
     * locationSettingsLauncher all answer the page through them later. If a rationale should be
     * shown, the page is refused and the workflow ends. If the permission is already granted, the
     * location settings are checked. Otherwise the permission is requested.
     */
    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        viewModel.geoLocationOrigin = origin
        viewModel.geoLocationPermissionCallback = callback
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            callback?.invoke(origin, false, false)
            Toast.makeText(
                requireContext(),
                "Please allow location permission",
                Toast.LENGTH_SHORT
            ).show()
            finishWithResult(
                TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode,
                TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.message,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
            )
        } else {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                enableLocation()
            } else {
                permissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            }
        }
    }

    override fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri?>?>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        viewModel.filePathCallback = filePathCallback
        viewModel.fileChooserParams = fileChooserParams
        val acceptTypes = fileChooserParams?.acceptTypes
        var isImage = false
        var isVideo = false

        acceptTypes?.forEach {
            isImage = isImage || it.contains("image")
            isVideo = isVideo || it.contains("video")
        }


        if (fileChooserParams?.isCaptureEnabled == true) {
            // A false result means the workflow was ended or a permission request was launched; a
            // grant later replays this method.
            if (!checkCameraPermissions(isImage))
                return
            val action: NavDirections = if (isImage) {
                // The page must already have reported cameraState; `!!` throws if it has not.
                val cameraState = stateViewModel.cameraState!!
                WorkflowFragmentDirections.actionToImageCapture(
                    cameraState.title,
                    cameraState.description,
                    0,
                    1,
                    false,
                    true,
                    false,
                    false,
                    true,
                    cameraState.preFaceDetectMessageOne,
                    cameraState.preFaceDetectMessageTwo,
                    cameraState.userInstructionList.toTypedArray()
                )
            } else {
                val cameraState = stateViewModel.cameraState!!
                WorkflowFragmentDirections.actionToVideoCapture(
                    0,
                    "Face_Detection",
                    cameraState.method,
                    cameraState.otp,
                    cameraState.otpTextMessage,
                    cameraState.otpAudioMessage,
                    cameraState.videoLength,
                    cameraState.preFaceDetectMessageOne,
                    cameraState.preFaceDetectMessageTwo,
                    cameraState.userInstructionList.toTypedArray(),
                    cameraState.description,
                    cameraState.typeInstruction,
                    cameraState.typeInstructionDescription
                )
            }
            findNavController().navigate(action)
        } else {
            // Without capture, image inputs let the user choose between files and the camera.
            // Other inputs go to the offline KYC screen or the system picker.
            if (isImage) {
                // Kept in a field so onStop can cancel it.
                dialog = MaterialAlertDialogBuilder(requireContext())
                    .setMessage(R.string.file_source_message)
                    .setPositiveButton(R.string.file_source_files) { _, _ ->
                        fileChooserLauncher.launch(fileChooserParams?.createIntent())
                    }
                    .setNegativeButton(R.string.file_source_camera) { _, _ ->
                        if (checkCameraPermissions(isImage)) {
                            // The camera option passes empty texts and a null instruction list, so
                            // it does not need the page's camera state.
                            val action: NavDirections =
                                WorkflowFragmentDirections.actionToImageCapture(
                                    "",
                                    "",
                                    1,
                                    1,
                                    false,
                                    false,
                                    false,
                                    false,
                                    true,
                                    "",
                                    "",
                                    null
                                )
                            findNavController().navigate(action)
                        }
                    }.show()

                // Fires only on cancel, such as back, an outside tap or the cancel in onStop.
                // Button clicks dismiss the dialog without cancelling it, so the chosen path
                // answers the page instead.
                dialog!!.setOnCancelListener {
                    filePathCallback?.onReceiveValue(emptyArray())
                }
            } else {
                val torvenorState = stateViewModel.torvenorState
                // The match is case-sensitive. When torvenorState or its screen is null, the safe
                // call yields null, equals is false and the system picker is used.
                if (torvenorState?.screen.equals("offline_kyc", ignoreCase = false)) {
                    findNavController().navigate(R.id.action_offline_kyc)
                } else {
                    val intent = fileChooserParams?.createIntent()
                    fileChooserLauncher.launch(intent)
                }
            }
        }
    }

    override fun onStop() {
        // A dialog still showing is cancelled before super.onStop, so it does not outlive the
        // fragment's window and its cancel answers the page's file input.
        if (dialog?.isShowing == true) dialog?.cancel()
        super.onStop()
    }

    /**
     * A code of -1 is ignored. Any other code ends the workflow with 1002 and "Failure", whatever
     * lastState holds.
     */
    override fun onWorkflowClosed(code: Int, lastState: String) {
        if (code != -1) {
            finishWithResult(1002, "Failure", null)
        }
    }

    /**
     * URLs containing "offline-ekyc" are ignored. Any exception, such as no app able to handle the
     * URL, is swallowed so the page is unaffected.
     */
    override fun openUrl(url: String) {
        try {
            if (url.contains("offline-ekyc", true)) {
                return
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(url))
            startActivity(intent)
        } catch (_: java.lang.Exception) {
        }
    }

    /**
     * 1001 becomes both response_code and error_code in the posted bundle.
     */
    override fun onWorkflowSuccess() {
        finishWithResult(1001, "Success", null)
    }

    /**
     * Restricting the intent to one package means resolveActivity is null when that package is
     * absent or cannot handle the URL. The page is then sent the 1101 status, which also shows a
     * toast.
     */
    override fun launchUpiApp(packageName: String, intentUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse(intentUrl))
        intent.setPackage(packageName)
        val resolveInfo =
            intent.resolveActivity(requireContext().packageManager)
        if (resolveInfo != null) { //intent matches
            upiLauncher.launch(intent)
        } else {
            postStatusToJs(false, "UPI app not install in phone", 1101)
        }
    }

    /**
     * Returns the matching apps as a JSON string, or null if any lookup throws. The LinkedHashSet
     * keeps first-found order and removes duplicates according to AppInfo's equality. On API 30
     * and later the non-browser flag keeps browsers out of the general query.
     */
    override fun getUpiApps(intentUrl: String): String? {
        try {
            val upiApps: LinkedHashSet<AppInfo> = LinkedHashSet()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent.setFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER)
            }
            var resolveInfoList = queryActivities(intent)
            if (resolveInfoList != null) {
                for (resolveInfo in resolveInfoList) {
                    val packageName: String = resolveInfo.activityInfo.packageName
                    upiApps.add(getUpiAppInfo(packageName))
                }
            }
            // Pay and mandate links also query each known UPI package by name; matches join the
            // same set. intent keeps the last package set afterwards.
            if (intentUrl.contains("upi://pay") || intentUrl.contains("upi://mandate")) {
                val packageList = AppInfoUtils.packageNames(AppInfo.MANDATE_APPS)
                for (upiPackage in packageList) {
                    intent.setPackage(upiPackage)
                    resolveInfoList = queryActivities(intent)
                    if (resolveInfoList != null) {
                        for (resolveInfo in resolveInfoList) {
                            val packageName: String = resolveInfo.activityInfo.packageName
                            upiApps.add(getUpiAppInfo(packageName))
                        }
                    }
                }
            }
            return AppInfoUtils.toJson(upiApps).toString()
        } catch (e: java.lang.Exception) {
            return null
        }
    }

    /**
     * Returns null when the fragment has no context. API 33 and later use the ResolveInfoFlags
     * overload.
     */
    fun queryActivities(intent: Intent): List<ResolveInfo>? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.packageManager?.queryIntentActivities(
                intent,
                PackageManager.ResolveInfoFlags.of(0L)
            )
        } else {
            context?.packageManager?.queryIntentActivities(intent, 0)
        }
    }

    /**
     * When the label lookup yields null, such as with no context, toString turns it into the text
     * "null". The same applies to versionName.
     */
    private fun getUpiAppInfo(packageName: String): AppInfo {
        val info = AppInfo()
        info.packageName = packageName
        val applicationName: String =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context?.packageManager?.getApplicationInfo(
                packageName,
                PackageManager.ApplicationInfoFlags.of(0)
            ) else context?.packageManager?.getApplicationInfo(
                packageName,
                0
            )
                    )?.let { context?.packageManager?.getApplicationLabel(it) }.toString()
        info.appName = applicationName
        val packageInfo = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.packageManager?.getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(0L)
            )
        } else {
            context?.packageManager?.getPackageInfo(packageName, 0)
        })
        info.versionName = packageInfo?.versionName.toString()
        info.versionCode = packageInfo?.longVersionCode
        return info
    }

    /**
     * Checks the device settings against a low-power request with a 60000 ms interval. On success
     * the stored origin is granted without being retained.
     */
    private fun enableLocation() {
        val client: SettingsClient = LocationServices.getSettingsClient(requireContext())
        val locationRequest = LocationRequest.Builder(
            Priority.PRIORITY_LOW_POWER, 60000L
        ).setWaitForAccurateLocation(false)
            .build()
        locationSettingBuilder.addLocationRequest(locationRequest)
        val task = client.checkLocationSettings(locationSettingBuilder.build())
        task.addOnSuccessListener {
            viewModel.geoLocationPermissionCallback?.invoke(
                viewModel.geoLocationOrigin,
                true,
                false
            )
        }
        task.addOnFailureListener { exception ->
            // Ask the user to turn on location when the settings can be resolved
            if (exception is ResolvableApiException) {
                try {
                    val intentSenderRequest = exception.status.resolution?.intentSender?.let {
                        IntentSenderRequest.Builder(it).build()
                    }
                    locationSettingsLauncher.launch(intentSenderRequest)
                    // Returning here leaves the answer to locationSettingsLauncher. A
                    // SendIntentException falls through to the refusal below.
                    return@addOnFailureListener
                } catch (_: IntentSender.SendIntentException) {
                }
            }
            // Settings the user cannot be asked to change refuse the page and end the workflow.
            viewModel.geoLocationPermissionCallback?.invoke(
                viewModel.geoLocationOrigin,
                false,
                false
            )
            finishWithResult(
                TorvenorErrorCode.LOCATION_SETTING_NOT_ENABLED.errorCode,
                TorvenorErrorCode.LOCATION_SETTING_NOT_ENABLED.message,
                null
            )
        }
    }

    /**
     * Always checks CAMERA, and adds RECORD_AUDIO when image is false. There are three outcomes:
     * any permission needing a rationale ends the workflow and returns false; all permissions
     * granted returns true; otherwise the missing ones are requested and false is returned. For
     * example, a video request with camera granted and audio never asked launches a request for
     * RECORD_AUDIO alone.
     */
    private fun checkCameraPermissions(image: Boolean): Boolean {
        val permissions: MutableList<String> = mutableListOf()
        permissions.add(Manifest.permission.CAMERA)
        if (!image)
            permissions.add(Manifest.permission.RECORD_AUDIO)
        val permissionNeedsToBeAllowed: MutableList<String> = ArrayList()
        val allowedPermissions: MutableList<String> = ArrayList()
        for (permission in permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                permissionNeedsToBeAllowed.add(permission)
            }
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    permission
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                allowedPermissions.add(permission)
            }
        }
        // Leaves only the permissions not yet granted, which are the ones that are requested.
        permissions.removeAll(allowedPermissions)
        return if (permissionNeedsToBeAllowed.size > 0) {
            Toast.makeText(
                requireContext(),
                "Please allow camera/microphone permission",
                Toast.LENGTH_SHORT
            ).show()
            finishWithResult(
                TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode,
                TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.message,
                permissionNeedsToBeAllowed.toTypedArray<String>()
            )
            false
        } else if (permissions.size == 0) {
            true
        } else {
            permissionLauncher.launch(permissions.toTypedArray())
            false
        }
    }

    /**
     * Turns off the inherited back-press callback before posting the bundle. Permissions may be
     * null, and the bundle then carries null under "permissions".
     */
    private fun sendResult(
        responseCode: Int,
        message: String,
        errorCode: Int,
        failingUrl: String?,
        permissions: Array<String>?
    ) {
        onBackPressedCallback?.isEnabled = false
        val torvenorState = stateViewModel.torvenorState
        val resultBundle: Bundle = bundleOf(
            Pair("document_id", torvenorViewModel.documentId),
            Pair("message", message),
            Pair("last_state", torvenorState),
            Pair("screen_name", torvenorState?.screen),
            Pair("step", torvenorState?.step),
            Pair("response_code", responseCode),
            Pair("permissions", permissions),
            Pair("error_code", errorCode),
            Pair("failing_url", failingUrl)
        )
        // The bundle keys are what the activity-level "torvenor_result" listener reads.
        requireActivity().supportFragmentManager.setFragmentResult("torvenor_result", resultBundle)
    }

    /** The gateway's own closes (cancel, update) post the keys the workflow session reads. */
    override fun close(responseCode: Int, message: String, errorCode: Int, failingUrl: String?, permissions: String?) =
        sendResult(responseCode, message, errorCode, failingUrl, permissions?.let { arrayOf(it) })

    /**
     * The failing URL is the inherited viewModel's current url, and responseCode doubles as
     * errorCode. For example, onWorkflowSuccess posts response_code 1001, error_code 1001, message
     * "Success" and null permissions.
     */
    private fun finishWithResult(responseCode: Int, message: String, permissions: Array<String>?) {
        val failingUrl = viewModel.url.get()
        sendResult(responseCode, message, responseCode, failingUrl, permissions)
    }
}
