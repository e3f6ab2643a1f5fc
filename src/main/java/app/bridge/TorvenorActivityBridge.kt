/*
 * Turns FeatureEventListener callbacks into actions on the held TorvenorActivity. The
 * result-reporting methods put extras into an Intent, set it as the activity result and finish the
 * activity a short time later on its lifecycleScope. The start methods look up a module's
 * registered feature interface, attach an "extraInputs" map and launch it through the shared
 * activityLauncher, so results come back to that launcher's callback. configureFeature and
 * enableOkycFlow write flow state into WebViewModel. findUpiApps, getAppInfo and queryActivities
 * query the PackageManager and turn the matching apps into JSON. Most methods catch exceptions and
 * return false or null instead of throwing.
 */
package app.bridge

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import `in`.torvenor.sdk.gateway.TorvenorActivity
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import `in`.torvenor.sdk.gateway.viewmodel.TorvenorViewModel
import `in`.torvenor.sdk.gateway.viewmodel.WebViewModel
import core.ConfigHolder
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import appinfo.AppInfo
import appinfo.AppInfoUtils

class TorvenorActivityBridge(
    val activityLauncher: ActivityResultLauncher<Intent>,
    val activity: TorvenorActivity,
    val viewModel: WebViewModel,
    val torvenorViewModel: TorvenorViewModel
) : FeatureEventListener {

    /**
     * Returns true as soon as the result is set; the activity only closes 3000 ms later. Because
     * the coroutine runs in lifecycleScope, it is cancelled if the activity is destroyed first.
     */
    override fun reportSuccess(txnId: String, docId: String, message: String): Boolean {
        try {
            val intent = Intent().apply {
                putExtra("document_id", docId)
                putExtra("message", message)
                putExtra("txn_id", txnId)
            }
            activity.setResult(Activity.RESULT_OK, intent)
            activity.lifecycleScope.launch {
                delay(3000)
                activity.finish()
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    override fun configureFeature(objectdata: String, featureType: String): Boolean {
        try {
            // The feature is accepted if either KYC_ML or KYC_NATIVE has a registered interface;
            // when both lookups return null, viewModel is left unchanged.
            if (AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(
                    ModuleType.KYC_ML
                ) == null &&
                AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(
                    ModuleType.KYC_NATIVE
                ) == null
            ) {
                return false
            } else {
                viewModel.cameraObject = objectdata
                // valueOf throws IllegalArgumentException unless featureType exactly matches a
                // constant name; the catch then returns false, but cameraObject has already been
                // set on the line above.
                viewModel.featureType = ModuleType.valueOf(featureType)
                // Clears the flag that enableOkycFlow sets, so a later configureFeature call
                // undoes an earlier enableOkycFlow.
                viewModel.okycFlow = false
                return true
            }
        } catch (e: Exception) {
            return false
        }
    }

    override fun reportResponse(objectdata: String): Boolean {
        try {
            val intent = Intent().apply {
                putExtra("message", objectdata)
                // requestId is sent under the document_id key; a missing config or a null field
                // becomes an empty string.
                putExtra("document_id", torvenorViewModel.config?.requestId ?: "")
                putExtra("customer_identifier", torvenorViewModel.config?.userIdentifier ?: "" )
                // The response code is fixed at 1001 for every call, next to RESULT_OK.
                putExtra("response_code", 1001)
            }
            activity.setResult(Activity.RESULT_OK, intent)
            activity.lifecycleScope.launch {
                delay(1000)
                activity.finish()
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    override fun enableOkycFlow(): Boolean {
        viewModel.okycFlow = true
        return true
    }

    override fun reportError(errorCode: String, payload: String, type: String): Boolean {
        try {
            val intent = Intent().apply {
                putExtra("message", payload)
                // A non-numeric code such as "E12" is sent as 0, while "404" is sent as 404.
                putExtra("errorCode", errorCode.toIntOrNull() ?: 0)
            }
            // Uses the literal result code 1002 instead of RESULT_OK, the same code reportFailure
            // uses.
            activity.setResult(1002, intent)
            activity.lifecycleScope.launch {
                delay(1000)
                activity.finish()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    override fun openUrl(url: String): Boolean {
        try {
            // The match ignores case, so ".../OFFLINE-EKYC/start" is also refused and nothing is
            // opened.
            if (url.contains("offline-ekyc", true)) return false
            Intent(Intent.ACTION_VIEW).also {
                it.data = Uri.parse(url)
                // If no app can handle the URI, startActivity throws ActivityNotFoundException and
                // the method returns false.
                activity.startActivity(it)
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    override fun broadcastEvent(gatewayEventObj: GatewayEvent): Boolean {
        try {
            Intent("in.torvenor.sdk.gateway.event").also { intent ->
                intent.putExtra(
                    "updateGatewayEvent", gatewayEventObj.toString()
                )
                // setPackage limits delivery to receivers inside the activity's own package. The
                // event goes out as its toString text.
                intent.setPackage(activity.packageName)
                activity.sendBroadcast(intent)
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Any argument may be null: null strings are stored as null extras, and a null or non-numeric
     * errorCode becomes 0.
     */
    override fun reportFailure(
        txnId: String?, docId: String?, message: String?, errorCode: String?
    ): Boolean {

        try {
            val intent = Intent().apply {
                putExtra("document_id", docId)
                putExtra("message", message)
                putExtra("txn_id", txnId)
                putExtra("errorCode", errorCode?.toIntOrNull() ?: 0)
            }
            activity.setResult(1002, intent)
            activity.lifecycleScope.launch {
                delay(1000)
                activity.finish()
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    override fun startEsignBiometrics(
        txnId: String,
        docId: String,
        xml: String,
        aadhaarId: String,
        sign: String,
        seedDocId: String,
        provider: String
    ): Boolean {
        try {
            // A HashMap is Serializable, so putExtra stores it through the Serializable overload,
            // and every value put into it must be Serializable too.
            val extraInputs = hashMapOf<String, Any>(
                "txnId" to txnId,
                "docId" to docId,
                "xml" to xml,
                "aadhaarId" to aadhaarId,
                "sign" to sign,
                "seedDocId" to seedDocId,
                "provider" to provider
            )
            // If ConfigHolder has no config, the fallbacks are PRODUCTION for environment, "" for
            // identifier and OTP for serviceMode. getConfig is read again for each key.
            extraInputs.put(
                "environment",
                ConfigHolder.getConfig()?.environment ?: TorvenorEnvironment.PRODUCTION
            )
            extraInputs.put("identifier", ConfigHolder.getConfig()?.userIdentifier ?: "")
            extraInputs.put(
                "serviceMode",
                ConfigHolder.getConfig()?.serviceMode ?: TorvenorServiceMode.OTP
            )
            // If no interface is registered for ESIGN_BIOMETRICS, or it returns no intent, nothing
            // is launched and the method falls through to return false.
            val intent = AvailableFeatureRegistrationInterfaces
                .getFeatureInterfaceForModuleType(ModuleType.ESIGN_BIOMETRICS)
                ?.getModuleIntent(activity)
            intent?.let {
                it.putExtra("extraInputs", extraInputs)
                activityLauncher.launch(it)
                // This return leaves startEsignBiometrics itself, because let is inline; the false
                // at the end is reached only when intent is null or a call throws.
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Does the same as startEsignBiometrics with the same keys and fallbacks, but targets the
     * ESIGN_OTP module.
     */
    override fun startEsignOtp(
        txnId: String,
        docId: String,
        xml: String,
        aadhaarId: String,
        sign: String,
        seedDocId: String,
        provider: String
    ): Boolean {
        try {
            val extraInputs = hashMapOf<String, Any>(
                "txnId" to txnId,
                "docId" to docId,
                "xml" to xml,
                "aadhaarId" to aadhaarId,
                "sign" to sign,
                "seedDocId" to seedDocId,
                "provider" to provider
            )
            extraInputs.put(
                "environment",
                ConfigHolder.getConfig()?.environment ?: TorvenorEnvironment.PRODUCTION
            )
            extraInputs.put("identifier", ConfigHolder.getConfig()?.userIdentifier ?: "")
            extraInputs.put(
                "serviceMode", ConfigHolder.getConfig()?.serviceMode ?: TorvenorServiceMode.OTP
            )
            val intent = AvailableFeatureRegistrationInterfaces
                .getFeatureInterfaceForModuleType(ModuleType.ESIGN_OTP)
                ?.getModuleIntent(activity)
            intent?.let {
                it.putExtra("extraInputs", extraInputs)
                activityLauncher.launch(it)
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    override fun startEsignMandate(packageName: String, intentUrl: String): Boolean {
        try {
            // Only these two entries are sent; unlike the other esign starts, no ConfigHolder
            // values are added.
            val extraInputs = hashMapOf<String, Any>(
                "packageName" to packageName, "intentUrl" to intentUrl
            )
            val intent = AvailableFeatureRegistrationInterfaces
                .getFeatureInterfaceForModuleType(ModuleType.ESIGN_MANDATE)
                ?.getModuleIntent(activity)
            intent?.let {
                it.putExtra("extraInputs", extraInputs)
                activityLauncher.launch(it)
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Returns JSON text for the apps that resolve intentUrl, or null if anything throws. One
     * package that getAppInfo cannot look up therefore discards the whole list.
     */
    override fun findUpiApps(intentUrl: String): String? {
        try {
            val apps = mutableSetOf<AppInfo>()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl))
            val listOfApps = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and above, assigning flags replaces any earlier flags. The same intent
                // object is reused, with this flag still set, for the mandate queries below.
                intent.flags = Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER
                queryActivities(intent)
            } else queryActivities(intent)
            listOfApps?.forEach {
                val packageName = it.activityInfo.packageName
                apps.add(getAppInfo(packageName))
            }
            if (intentUrl.contains("upi://mandate")) {
                // Mandate links are also resolved against each known package explicitly
                for (mandatePackage in AppInfoUtils.packageNames(AppInfo.MANDATE_APPS)) {
                    // setPackage narrows the shared intent so each query returns only matches from
                    // that one package; the last package stays set after the loop ends.
                    intent.setPackage(mandatePackage)
                    val listOfApps = queryActivities(intent)
                    listOfApps?.forEach {
                        val packageName = it.activityInfo.packageName
                        apps.add(getAppInfo(packageName))
                    }
                }
            }
            // The value from AppInfoUtils.toJson is returned as its string form.
            return AppInfoUtils.toJson(apps).toString()
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * getApplicationInfo and getPackageInfo throw NameNotFoundException for a package that is not
     * installed or not visible to this app; the exception is passed on to the caller.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppInfo(packageName: String): AppInfo {
        val appInfo = AppInfo()
        appInfo.setPackageName(packageName)
        val androidVersion = Build.VERSION.SDK_INT
        var appLabel: String?
        var appVersionName: String?
        var appVersionCode: Long?
        val applicationInfo =
            if (androidVersion > Build.VERSION_CODES.S_V2) activity.getPackageManager()
                ?.getApplicationInfo(
                    packageName, PackageManager.ApplicationInfoFlags.of(0L)
                )
            else activity.getPackageManager()
                ?.getApplicationInfo(packageName, 0)
        // If the package manager or applicationInfo is null, let returns null and toString turns
        // it into the text "null", not a Kotlin null.
        appLabel = applicationInfo?.let {
            activity.getPackageManager()?.getApplicationLabel(it)
        }.toString()
        val packageInfo =
            if (androidVersion > Build.VERSION_CODES.S_V2) activity.getPackageManager()
                ?.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L))
            else activity.getPackageManager()
                ?.getPackageInfo(packageName, 0)
        // As with the label, a missing packageInfo or versionName becomes the string "null".
        appVersionName = packageInfo?.versionName.toString()
        // longVersionCode is null only when packageInfo is null.
        appVersionCode = packageInfo?.longVersionCode
        appInfo.setAppName(appLabel)
        appInfo.setVersionName(appVersionName)
        appInfo.setVersionCode(appVersionCode)
        return appInfo
    }

    fun queryActivities(intent: Intent): List<ResolveInfo>? {
        val androidVersion = Build.VERSION.SDK_INT
        // Uses the same API 33 split as getAppInfo. The result is null only if getPackageManager
        // returns null.
        return if (androidVersion > Build.VERSION_CODES.S_V2) activity.getPackageManager()
            ?.queryIntentActivities(
                intent, PackageManager.ResolveInfoFlags.of(0L)
            )
        else activity.getPackageManager()
            ?.queryIntentActivities(intent, 0)
    }

    /**
     * Launches the KYC_OFFLINE module with no extras; returns false when no interface or intent is
     * available.
     */
    fun startKycOffline(): Boolean {
        try {
            val intent = AvailableFeatureRegistrationInterfaces
                .getFeatureInterfaceForModuleType(ModuleType.KYC_OFFLINE)
                ?.getModuleIntent(activity)
            intent?.let {
                activityLauncher.launch(it)
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }
}
