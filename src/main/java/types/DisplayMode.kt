/*
 * NudgeView switches between these, forcing FULLSCREEN in landscape.
 */
package types

/** How a campaign video is laid out: across the whole screen or within its container. */
enum class DisplayMode {
    FULLSCREEN,
    MINIMISED
}
