/*
 * Formats milliseconds as zero-padded HH:MM:SS once an hour is reached, else as MM:SS.
 */
package app.util.time

abstract class DurationFormatter {

    companion object {

        public fun formatDuration(milliSeconds: kotlin.Long): String {
            val totalMilliSeconds = milliSeconds.toInt()
            val hours = totalMilliSeconds / (1000 * 60 * 60)

            // Example: 3,725,000 ms gives hours 1, minutes 62 % 60 = 2 and seconds 5000 / 1000 =
            // 5, so 01:02:05.
            val minutes = (totalMilliSeconds / (1000 * 60)) % 60
            val seconds = ((totalMilliSeconds % (1000 * 60)) / 1000)
            return if (hours > 0) {
                String.format("%02d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format("%02d:%02d", minutes, seconds)
            }
        }

    }


}
