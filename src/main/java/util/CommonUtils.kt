/*
 * Checks a set of runtime permissions against the given context. An empty array passes, because
 * all is true when there is nothing to test.
 */
package util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object CommonUtils {
    /** True when every one of the permissions is granted. */
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
