/*
 * Top-level helpers for the UPI flow: building response and event objects, formatting dates,
 * building an auth header, and looking up installed apps' icons, labels and presence through
 * PackageManager. They keep no state, and every lookup goes through the Context the caller passes.
 */
package app.upi

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.Base64
import com.torvenor.digioupi.callback.TorvenorUpiResponse
import com.torvenor.digioupi.events.TorvenorUPIEvents
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Builds a new response on each call; crashReport may stay null.
 */
internal fun buildResponse(crashReport: String?, message: String, statusCode: Int): TorvenorUpiResponse {
    return TorvenorUpiResponse().apply {
        this.message = message
        this.statusCode = statusCode
        this.crashReport = crashReport
    }
}

/**
 * Returns the input unchanged when it does not match "yyyy-MM-dd HH:mm:ss". The month name in the
 * output follows the device locale.
 */
internal fun formatDate(inputDate: String): String {
    return try {
        // New formatters on each call, so no SimpleDateFormat instance is shared between threads.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val outputFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        // parse(String) reads only a matching prefix, so trailing text after the seconds is
        // ignored, and text that does not match throws ParseException. The output keeps only the
        // day, month and year, and drops the time.
        val date = inputFormat.parse(inputDate)
        outputFormat.format(date)
    } catch (e: Exception) {
        inputDate // If parsing fails, return the original date
    }
}


/**
 * Returns "Bearer " plus "clientId:clientSecret" in URL-safe Base64 on one line, or an empty
 * string if encoding throws.
 */
internal fun buildAuthHeader(clientId: String, clientSecret: String): String {
    // Example: id "a" and secret "b" give "a:b", which encodes to "YTpi", so the header is "Bearer
    // YTpi". Padding is kept because NO_PADDING is not set, so "a:bc" encodes to a value ending in
    // "==".
    return try {
        "Bearer " + Base64.encodeToString("$clientId:$clientSecret".toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP or Base64.URL_SAFE)
    } catch (e: Exception) {
        ""
    }
}
/**
 * Passes the context's PackageManager to loadAppIcon, so the same null rules apply.
 */
internal fun getAppIcon(context: Context, packageName: String?): Bitmap? {
    val pm: PackageManager = context.packageManager
    return loadAppIcon(pm, packageName)
}

/**
 * Returns the icon as a bitmap, or null if the package is not found or its icon is neither a
 * bitmap nor an adaptive icon.
 */
internal fun loadAppIcon(packageManager: PackageManager, packageName: String?): Bitmap? {
    try {
        // A null packageName throws here, and that exception is not caught.
        val drawable = packageManager.getApplicationIcon(packageName!!)
        // A bitmap icon's own bitmap is returned directly.
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        } else if (drawable is AdaptiveIconDrawable) {
            // Adaptive icons are flattened by drawing both layers onto a bitmap
            val backgroundDr: Drawable = drawable.background
            val foregroundDr: Drawable = drawable.foreground
            // The background goes first, so the foreground is drawn over it.
            val layers = LayerDrawable(arrayOf(backgroundDr, foregroundDr))
            val width = layers.intrinsicWidth
            val height = layers.intrinsicHeight
            // The bitmap size comes from the layers' intrinsic size.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // The bounds match the bitmap, so both layers fill it.
            layers.setBounds(0, 0, canvas.width, canvas.height)
            layers.draw(canvas)
            return bitmap
        }
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return null
}

/**
 * Throws NameNotFoundException when the package is not visible.
 */
fun getAppLabel(packageName: String, context: Context): String {
    val pm: PackageManager = context.packageManager
    // API 33 and above use the flags-object overload; older releases use the int overload, which
    // is deprecated from API 33.
    val appInfo: ApplicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        pm.getApplicationInfo(
            packageName, PackageManager.ApplicationInfoFlags.of(0)
        )
    } else {
        pm.getApplicationInfo(packageName, 0)
    }
    // The label is a CharSequence, converted here to a plain String.
    return pm.getApplicationLabel(appInfo).toString()
}


 /**
  * Any throwable, not only a missing package, reports false.
  */
 fun isPackageInstalled(packageName: String, context: Context): Boolean {
    return try {
        val pm: PackageManager = context.packageManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.getApplicationInfo(
                packageName, PackageManager.ApplicationInfoFlags.of(0)
            )
        } else {
            pm.getApplicationInfo(packageName, 0)
        }
        // Reaching this line means the lookup returned; the ApplicationInfo it returned is not
        // used.
        true
    } catch (t: Throwable) {
        false
    }
}

/**
 * Passes action and screen through unchanged; both may be null.
 */
internal fun createUpiEvents(action: String?, screen: String?): TorvenorUPIEvents {
    return TorvenorUPIEvents(action, screen)
}
