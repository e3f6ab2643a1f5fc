/*
 * Replaces LocationServices.getSettingsClient so that the location settings check answers from two
 * flags the tests set. Both overloads hand out one shared client, which reads the flags each time
 * checkLocationSettings runs, so a test can change them between checks; unresolvable wins when
 * both are set. The answer is an already completed Task: success, a ResolvableApiException
 * carrying a settings-screen PendingIntent, or a plain ApiException.
 */
package locationstandin

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.ApiKey
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * Test-only stand-in for Play services' location settings check. Play services is a device service
 * Robolectric lacks: there the real check fails with "API unavailable".
 * This shadow (used with instrumentedPackages "com.google.android.gms.location") answers the check
 * with settings met, or, when [resolvable] is set, with a failure the user can resolve in a dialog,
 * or, when [unresolvable] is set, with one no dialog can resolve.
 */
@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        /**
         * Ignored while unresolvable is set.
         */
        var resolvable = false
        /** Set for a failure no dialog can resolve: the settings cannot be changed on this device. */
        var unresolvable = false

        private val client = object : SettingsClient {
            override fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
                if (unresolvable) {
                    // A plain ApiException carries no resolution, so the caller has no dialog to
                    // start.
                    Tasks.forException(ApiException(Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)))
                } else if (resolvable) {
                    // Request code 0; FLAG_IMMUTABLE is given because recent Android versions
                    // require a mutability flag on every PendingIntent.
                    val dialog = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE)
                    // RESOLUTION_REQUIRED with the PendingIntent as its resolution lets the caller
                    // start the location settings screen for a result.
                    Tasks.forException(ResolvableApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED, null, dialog)))
                } else {
                    // Settings met: a success status and no settings states.
                    Tasks.forResult(LocationSettingsResponse(LocationSettingsResult(Status.RESULT_SUCCESS, null)))
                }

            // Only the settings check is served; asking this client for its API key throws.
            override fun getApiKey(): ApiKey<Api.ApiOptions.NoOptions> = throw UnsupportedOperationException()
        }

        @JvmStatic @Implementation
        fun getSettingsClient(activity: Activity): SettingsClient = client

        @JvmStatic @Implementation
        fun getSettingsClient(context: Context): SettingsClient = client

        /**
         * Robolectric calls this between tests, so a flag set by one test does not carry into the
         * next.
         */
        @JvmStatic @Resetter
        fun reset() { resolvable = false; unresolvable = false }
    }
}
