/*
 * After a two-second pause, this closes the webview fragment with the permissions-required error
 * and any "permissions" string from the result.
 */
package `in`.torvenor.sdk.gateway.ui

import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import androidx.activity.result.ActivityResult
import kotlinx.coroutines.delay

suspend fun closeAfterPermissionDenied(fragment: WebviewFragment, result: ActivityResult) {
    delay(2000L)

    fragment.close(
        TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode,
        TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.message,
        TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode,
        failingUrl = null,
        permissions = result.data?.getStringExtra("permissions"),
    )
    // The flag is cleared only after close returns, so it stays set throughout the delay.
    fragment.isAwaitingPermissionsResponse = false
}
