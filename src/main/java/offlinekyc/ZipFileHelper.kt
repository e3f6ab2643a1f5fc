/*
 * Creates a uniquely named zip file in a "torvenor" cache folder and copies a stream into it.
 */
package offlinekyc

import android.content.Context
import java.io.File
import java.io.InputStream

/**
 * Keeps the offline eKYC file that UIDAI hands out in the SDK's cache folder.
 */
object ZipFileHelper {

    fun createFile(context: Context?): File {
        // A null context throws here.
        val dir = File(context!!.cacheDir, "torvenor")
        dir.mkdirs()
        // Names are stamped with the current milliseconds, so two calls in the same millisecond
        // return the same file.
        return File(dir, "offline_ekyc_${System.currentTimeMillis()}.zip")
    }

    fun copy(input: InputStream, file: File) {
        // Overwrites the file; the input stream is read to its end but left open.
        file.outputStream().use { input.copyTo(it) }
    }
}
