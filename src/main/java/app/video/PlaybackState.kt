/*
 * Three playback states, visible only inside this module.
 */
package app.video

internal enum class PlaybackState {
    NONE,
    STARTED,
    PAUSED
}
