/*
 * Converts a file-scheme Uri to a File, throwing IllegalArgumentException for other schemes.
 */
package app.uri

import android.net.Uri
import java.io.File

public object UriUtils {


     @JvmStatic
     fun Uri.toFile(): File {
        require(scheme == "file") { "Uri lacks 'file' scheme: $this" }
        val path = requireNotNull(path) { "Uri path is null: $this" }
        return File(path)
    }
}
