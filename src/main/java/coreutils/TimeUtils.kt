/*
 * One place for wall-clock time and for converting seconds to milliseconds.
 */
package coreutils

object TimeUtils {

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** Seconds to milliseconds. */
    fun toMillis(seconds: Long): Long = seconds * 1000L
}
