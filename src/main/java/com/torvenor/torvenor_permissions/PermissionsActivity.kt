/*
 * Asks for a list of runtime permissions one at a time, received as the string array extra
 * permissions, and returns each permission's outcome as the activity result. onCreate builds the
 * list, requestPermission walks it by permissionIndex, and onRequestPermissionsResult records each
 * answer and advances the index, asking again after a rationale dialog if the user agrees. Once
 * the index passes the end, checkPermissionsAndFinish cancels, succeeds, or first checks device
 * location settings when a location permission was involved. Every exit puts the status map's
 * toString() under the extra permissions.
 */
package com.torvenor.torvenor_permissions

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import kyc.base.BaseActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority

class PermissionsActivity : BaseActivity() {

    /**
     * Raw strings from the launching intent; null when the extra is absent, which leaves the
     * request list empty.
     */
    private var requestedPermissions: Array<String>? = null
    /**
     * Position in permissionsToRequest of the permission being asked; it only grows, and once it
     * passes lastIndex the flow moves to checkPermissionsAndFinish.
     */
    private var permissionIndex = INITIAL_INDEX
    /**
     * Request code for every permission prompt; onRequestPermissionsResult ignores answers
     * carrying any other code.
     */
    private val requestCode = 101
    private val settingsRequestBuilder = LocationSettingsRequest.Builder()
    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires; it receives the outcome of the location settings resolution
     * dialog.
     */
    private val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result -> handleSettingsResult(result) }

    /**
     * Can hold the same permission twice if two requested strings map to it, for example
     * android.permission.CAMERA plus a VIDEO_CAPTURE resource.
     */
    private val permissionsToRequest = ArrayList<String>()
    /**
     * Keyed by permission, so a repeated permission keeps only its last recorded answer; true
     * means granted.
     */
    private val permissionStatus = HashMap<String, Boolean>()

    companion object {
        private const val INITIAL_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedPermissions = intent
            ?.extras
            ?.getStringArray("permissions")

        // The list must exist before the first request, since requestPermission reads it by index.
        buildPermissionList()
        requestPermission(permissionIndex)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Each prompt carries a single permission, so this loop normally handles one entry and
        // advances the walk once per answer.
        if (requestCode == this.requestCode) {
            permissions.forEachIndexed { index, permission ->
                val result = grantResults[index]

                // This returns true only for a denied permission that may still be prompted for,
                // so the grant result is not recorded on this path; the user chooses between
                // another prompt and a denial.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    showRationaleDialog(permission) { shouldRetry ->
                        if (shouldRetry) {
                            // Retrying leaves permissionIndex unchanged, so the next answer is
                            // handled for the same permission and may show the dialog again.
                            ActivityCompat.requestPermissions(
                                this,
                                arrayOf(permission),
                                this.requestCode
                            )
                        } else {
                            permissionStatus[permission] = false
                            permissionIndex += 1
                            requestPermission(permissionIndex)
                        }
                    }
                } else {
                    // Records grants and any denial for which no rationale is offered.
                    permissionStatus[permission] = result == PackageManager.PERMISSION_GRANTED
                    // Pre-increment passes the new value, matching permissionIndex, so the next
                    // list entry is asked.
                    requestPermission(++permissionIndex)
                }
            }
        }
    }

    /**
     * The callback gets true for the allow button and false for the deny button or a cancel.
     */
    private fun showRationaleDialog(permission: String, onRationaleResponse: (Boolean) -> Unit) {
        // Inflated with a null parent because the dialog supplies its own container.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_permission_rationale, null)
        val messageTextView = dialogView.findViewById<TextView>(R.id.rationale_message)
        val positiveButton = dialogView.findViewById<Button>(R.id.allow_button)
        val negativeButton = dialogView.findViewById<Button>(R.id.deny_button)

        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setTitle("Permissions request")
            // A tap outside or back counts as the deny button.
            .setOnCancelListener { onRationaleResponse(false) }
            .create()

        // The raw permission string is shown, for example android.permission.CAMERA.
        messageTextView?.text =
            "This app needs $permission permission to perform some features. Allow?"

        positiveButton?.setOnClickListener {
            // A second press after the dialog closed is ignored.
            if (!dialog.isShowing) return@setOnClickListener
            dialog.dismiss()
            onRationaleResponse(true)
        }

        negativeButton?.setOnClickListener {
            // A second press after the dialog closed is ignored.
            if (!dialog.isShowing) return@setOnClickListener
            dialog.dismiss()
            onRationaleResponse(false)
        }

        dialog.show()
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationSettings() {
        val settingsClient = LocationServices.getSettingsClient(this)
        // A low-power request with a 60000 ms interval is used only to ask whether device location
        // settings are adequate; no location updates are requested here.
        val locationRequest = LocationRequest.Builder(
            Priority.PRIORITY_LOW_POWER,
            60000
        ).setWaitForAccurateLocation(false).build()

        // The builder is a field, so every call adds another request to the same settings check.
        settingsRequestBuilder.addLocationRequest(locationRequest)

        val result = settingsClient.checkLocationSettings(settingsRequestBuilder.build())

        // Settings already satisfied: LocationSettings=true is added to a copy of the statuses, so
        // with only ACCESS_FINE_LOCATION granted the extra reads
        // {android.permission.ACCESS_FINE_LOCATION=true, LocationSettings=true}.
        result.addOnSuccessListener {
            val retPermissions = permissionStatus.toMutableMap()
            retPermissions["LocationSettings"] = true

            finishSuccessfully(retPermissions)
        }

        result.addOnFailureListener { exception ->
            handleSettingsException(exception)
        }
    }

    private fun handleSettingsException(exception: Exception) {
        // A resolvable failure lets the user fix the settings through a system dialog; the answer
        // comes back through settingsLauncher to handleSettingsResult rather than here.
        if (exception is ResolvableApiException && exception.status.resolution != null) {
            try {
                val intentSenderRequest = exception.status.resolution?.intentSender?.let {
                    IntentSenderRequest.Builder(it).build()
                }
                intentSenderRequest?.let { settingsLauncher.launch(it) }
            } catch (sendEx: IntentSender.SendIntentException) {
                val retPermissions = permissionStatus.toMutableMap()
                retPermissions["LocationSettings"] = false
                finishCanceled(retPermissions)
            }
        } else {
            // An error the user cannot resolve, or one with no resolution intent, leaves the
            // settings unmet.
            val retPermissions = permissionStatus.toMutableMap()
            retPermissions["LocationSettings"] = false
            finishCanceled(retPermissions)
        }
    }

    private fun handleSettingsResult(result: ActivityResult) {
        // RESULT_OK means the user accepted the settings change; any other code, including backing
        // out, counts as unmet.
        if (result.resultCode == Activity.RESULT_OK) {
            val retPermissions = permissionStatus.toMutableMap()
            retPermissions["LocationSettings"] = true

            finishSuccessfully(retPermissions)
        } else {
            val retPermissions = permissionStatus.toMutableMap()
            retPermissions["LocationSettings"] = false

            finishCanceled(retPermissions)
        }
    }

    /**
     * The map is sent as its toString() text rather than a structured extra, so an empty map
     * yields {}; every entry is true on this path.
     */
    private fun finishSuccessfully(permissionRequired: Map<String, Boolean>) {
        val resultIntent = Intent().apply {
            putExtra("permissions", permissionRequired.toString())
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Same payload shape as finishSuccessfully; only the result code differs, and the map may
     * contain false entries.
     */
    private fun finishCanceled(permissionRequired: Map<String, Boolean>) {
        val canceledIntent = Intent().apply {
            putExtra("permissions", permissionRequired.toString())
        }
        setResult(RESULT_CANCELED, canceledIntent)
        finish()
    }

    private fun requestPermission(permIndex: Int) {
        // lastIndex is -1 for an empty list, so with no permissions requested the first call goes
        // straight to checkPermissionsAndFinish, which finishes with RESULT_OK and {}.
        if (permissionsToRequest.lastIndex >= permIndex) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    permissionsToRequest[permIndex]
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // The index advances before recording, but the status uses the unchanged
                // permIndex, so the correct permission is marked; already granted permissions are
                // recorded without a prompt.
                permissionIndex += 1
                permissionStatus[permissionsToRequest[permIndex]] = true
                requestPermission(permissionIndex)
            } else {
                // The walk pauses here until onRequestPermissionsResult advances the index and
                // resumes it.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(permissionsToRequest[permIndex]),
                    requestCode
                )
            }
        } else {
            checkPermissionsAndFinish()
        }
    }

    private fun buildPermissionList() {
        // Matching uses contains, so any string that includes a WebView resource name becomes the
        // matching runtime permission; all other strings are requested as given.
        requestedPermissions?.forEach {
            when {
                it.contains("android.webkit.resource.VIDEO_CAPTURE") -> {
                    permissionsToRequest.add(Manifest.permission.CAMERA)
                }

                it.contains("android.webkit.resource.AUDIO_CAPTURE") -> {
                    permissionsToRequest.add(Manifest.permission.RECORD_AUDIO)
                }

                else -> {
                    permissionsToRequest.add(it)
                }
            }
        }
    }

    private fun checkPermissionsAndFinish() {
        // Location counts as required when either location permission was asked for, granted or
        // not, because only the keys are checked.
        val locationRequired = (permissionStatus.containsKey(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                permissionStatus.containsKey(Manifest.permission.ACCESS_FINE_LOCATION))

        val notGrantedList = permissionStatus
            .entries
            .filter { !it.value }
            .map { it.key }

        // Any denial cancels. Messages are picked in priority order, so with location asked and
        // CAMERA denied the location message still shows; a denied permission outside these three
        // shows no toast.
        if (notGrantedList.count() > 0) {
            var message = ""

            if (locationRequired) {
                message = "Please allow coarse and fine location permission"
            } else if (notGrantedList.contains(Manifest.permission.CAMERA)) {
                message = "Please allow camera permission"
            } else if (notGrantedList.contains(Manifest.permission.RECORD_AUDIO)) {
                message = "Please allow microphone permission"
            }

            if (message.isNotEmpty()) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
            finishCanceled(permissionStatus)
        } else if (locationRequired) {
            requestLocationSettings()
        } else {
            finishSuccessfully(permissionStatus)
        }
    }

}
