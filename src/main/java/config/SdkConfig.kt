/*
 * A single-value enum; DEFAULT is the only choice.
 */
package config

/** How the camera preferences are set up; only the default exists. */
enum class SdkConfig {
    DEFAULT
}
