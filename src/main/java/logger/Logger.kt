/*
 * Every line is logged under the fixed tag TorvenorSdk; an instance prefixes its own tag to the
 * message, while print logs the message alone.
 */
package logger

import android.util.Log

/**
 * SDK log lines to android.util.Log. Levels: 1 error, 2 warning, 3 info, 4 debug, 5 verbose.
 * An instance logs under its SDK instance's tag; print() logs for code that has no instance.
 */
class Logger(private val instanceTag: String) {

    /**
     * Defaults to level 4, debug; the message lambda runs on every call, even when the system
     * would filter that level.
     */
    fun log(logLevel: Int = 4, throwable: Throwable? = null, message: () -> String) {
        write(instanceTag, logLevel, throwable, message)
    }

    companion object {
        private const val TAG = "TorvenorSdk"

        @JvmStatic
        fun print(logLevel: Int, throwable: Throwable? = null, message: () -> String) {
            write("", logLevel, throwable, message)
        }

        private fun write(instanceTag: String, logLevel: Int, throwable: Throwable?, message: () -> String) {
            val text = if (instanceTag.isEmpty()) message() else "$instanceTag ${message()}"
            // Levels outside 1 to 4, such as 0 or 9, log as verbose.
            when (logLevel) {
                1 -> Log.e(TAG, text, throwable)
                2 -> Log.w(TAG, text, throwable)
                3 -> Log.i(TAG, text, throwable)
                4 -> Log.d(TAG, text, throwable)
                else -> Log.v(TAG, text, throwable)
            }
        }
    }
}
