/*
 * Fetches a campaign's HTML assets and videos over HTTP and stores them under the app's private
 * files directory. HTML assets go into one folder per campaign under inapp/html, and videos go
 * under inapp/video. A video is fetched only when no file for it exists yet. Every transfer goes
 * through download(), which reports success or failure as a boolean instead of throwing.
 */
package media

import android.content.Context
import android.net.Uri
import model.SdkInstance
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Downloads and keeps a campaign's media in the app's files, one folder per campaign. */
internal class MediaManager(private val context: Context, private val sdkInstance: SdkInstance) {

    private val tag = "InApp_8.6.0_MediaManager"

    /**
     * Builds the path only and creates nothing; downloadFiles creates the folder before writing
     * into it.
     */
    fun getHtmlAssetsPath(campaignId: String): String =
        File(context.filesDir, "inapp/html/$campaignId").absolutePath

    /** Downloads each asset (file name to URL) into the campaign's folder; gives how many arrived. */
    fun downloadFiles(campaignId: String, assets: Map<String, String>): Int {
        val folder = File(getHtmlAssetsPath(campaignId)).apply { mkdirs() }
        // Counts only the downloads that succeeded. With three assets where one URL answers 404,
        // the result is 2.
        return assets.count { (fileName, url) -> download(url, File(folder, fileName)) }
    }

    /** The campaign's video, downloaded on first use into its folder; null when it cannot be had. */
    fun getVideoUri(url: String, campaignId: String): Uri? {
        // The file is named after the URL's last path segment, so ".../clips/intro.mp4" becomes
        // inapp/video/<campaignId>/intro.mp4.
        val file = File(context.filesDir, "inapp/video/$campaignId/${Uri.parse(url).lastPathSegment}")
        // An existing file is returned without contacting the server; the parent folders are
        // created only when a download is needed.
        if (!file.exists() && !download(url, file.apply { parentFile?.mkdirs() })) return null
        return Uri.fromFile(file)
    }

    private fun download(url: String, file: File): Boolean {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                // Only 200 counts as success; any other code, including other 2xx codes, returns
                // false without writing the file.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return false
                connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                return true
            } finally {
                connection.disconnect()
            }
        } catch (t: Throwable) {
            // Every failure, from a malformed URL to an I/O error, is logged at level 1 and turned
            // into false.
            sdkInstance.logger.log(1, t) { "$tag download() : $url" }
            return false
        }
    }
}
