/*
 * Exposes the SDK version as one fixed integer.
 */
package coreutils

object SdkUtils {

    /** The SDK's version as a number: 5.0.9 is 50009. */
    fun getSdkVersion(): Int = 50009
}
