/*
 * Extension helpers that ask a Context about its screen orientation and whether WebView is
 * available.
 */
package utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration

/**
 * Reads the current configuration, so the answer follows the latest rotation.
 */
fun Context.isInLandscapeMode(): Boolean =
    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/** True when the device has a WebView implementation. */
fun Context.canUseWebView(): Boolean = packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)
