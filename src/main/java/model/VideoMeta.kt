package model

/** A video file's frame size and whether it has an audio track. */
data class VideoMeta(val dimension: Dimension, val hasAudio: Boolean)
