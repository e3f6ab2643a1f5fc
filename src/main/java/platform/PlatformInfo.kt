package platform

/** The platform the SDK runs on (e.g. "ANDROID") and the kind of OS build (e.g. "phone"). */
data class PlatformInfo(val platformType: String, val osType: String)
