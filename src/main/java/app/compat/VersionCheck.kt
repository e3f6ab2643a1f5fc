package app.compat

import android.os.Build
import android.os.ext.SdkExtensions

import java.util.Locale

object VersionCheck {

    @JvmField
    val extensionVersion30: Int = when {
        // SdkExtensions does not exist below R, so 0 stands for no extension support.
        Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> 0
        else -> ExtensionVersionHelper.getExtensionVersion(Build.VERSION_CODES.R)
    }

    @JvmField
    val extensionVersion31: Int = when {
        // This is gated on R, the level where SdkExtensions appears, not on S.
        Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> 0
        else -> ExtensionVersionHelper.getExtensionVersion(Build.VERSION_CODES.S)
    }

    @JvmField
    val extensionVersion33: Int = when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> 0
        else -> ExtensionVersionHelper.getExtensionVersion(Build.VERSION_CODES.TIRAMISU)
    }

    @JvmField
    val extensionVersion1000000: Int = when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> 0
        else -> ExtensionVersionHelper.getExtensionVersion(SdkExtensions.AD_SERVICES)
    }

    /** True on S and later, or on an R preview build whose codename is at least "S". */
    @JvmStatic
    val isAtLeastS: Boolean
        get() =
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> true
                Build.VERSION.SDK_INT == Build.VERSION_CODES.R ->
                    isCodenameAtLeast("S", Build.VERSION.CODENAME)
                else -> false
            }

    /** Return a boolean for whether the buildCodename >= codename. */
    @JvmStatic
    fun isCodenameAtLeast(codename: String, buildCodename: String): Boolean {
        // A release build, whose codename is REL, is never counted as a later preview.
        return if ("REL" == buildCodename) {
            false
        } else {
            // This is a case-insensitive lexical compare. For example "T" vs "S" gives true, and
            // "R" vs "S" gives false.
            buildCodename.uppercase(Locale.ROOT).compareTo(codename.uppercase(Locale.ROOT)) >= 0
        }
    }

    /**
     * Keeps the reference to android.os.ext.SdkExtensions out of VersionCheck, so that it is
     * only used where SDK_INT >= 30.
     */
    object ExtensionVersionHelper {
        fun getExtensionVersion(requiredVersion: Int) = SdkExtensions.getExtensionVersion(
            requiredVersion)
    }
}
