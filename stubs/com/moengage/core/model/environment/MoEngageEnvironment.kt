// Stand-in for the MoEngage core SDK's environment enum (the SDK is not served by Maven Central).
package com.moengage.core.model.environment

enum class MoEngageEnvironment {
    DEFAULT,
    LIVE,
    TEST
}
