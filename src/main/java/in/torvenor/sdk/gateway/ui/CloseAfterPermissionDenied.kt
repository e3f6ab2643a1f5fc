package `in`.torvenor.sdk.gateway.ui

import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import activityresult.LaunchResult
import coroutines.delay

suspend fun closeAfterPermissionDenied(fragment: WebviewFragment, result: LaunchResult) {
    // Waits two seconds before closing.
    delay(2000L)

    fragment.close(
        TorvenorErrorCode.LOCATION_SETTING_NOT_ENABLED.errorCode,
        TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.message,
        TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode,
        result.getData()?.getStringExtra("permissions"),
    )
    // Cleared only after close returns, so it stays set through the delay.
    fragment.isAwaitingPermissionsResponse = false
}
