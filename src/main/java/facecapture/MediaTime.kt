package facecapture

abstract class MediaTime {

    companion object {
        // Formats milliseconds as mm:ss, or hh:mm:ss when at least an hour long
        fun formatDuration(duration: Long): String {
            val millis = duration.toInt()
            // For example, 3,725,000 ms gives "01:02:05", while 65,000 ms gives "01:05".
            val hours = millis / (1000 * 60 * 60)
            val minutes = (millis / (1000 * 60) % 60)
            val seconds = (millis % (1000 * 60) / 1000);

            return if (hours > 0) String.format(
                "%02d:%02d:%02d",
                hours,
                minutes,
                seconds
            ) else String.format("%02d:%02d", minutes, seconds)
        }
    }
}
