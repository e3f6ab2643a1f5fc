/*
 * Checks the config classes: their default instances, that the network request config's text
 * leaves out a key it holds, and that configs holding Activity classes survive a
 * kotlinx.serialization round trip. In that round trip the classes are written as class names and
 * loaded back as classes.
 */
package config

import android.app.Activity
import android.util.Log
import com.moengage.core.model.environment.MoEngageEnvironment
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigTest {

    @Test
    fun defaultsHoldTheDocumentedValues() {
        val push = PushConfig.getDefault()
        assertEquals(20L, push.tokenRetryInterval)
        assertEquals(-1, push.meta.smallIcon)
        // Push kit registration is off by default, while FCM registration, checked after the round
        // trip below, is on.
        assertFalse(push.pushKit.isRegistrationEnabled)
        assertEquals(Log.DEBUG, LogConfig.getDefault().level)
        assertEquals(MoEngageEnvironment.DEFAULT, MoEngageEnvironmentConfig.getDefault().environment)
        assertFalse(StorageSecurityConfig.defaultConfig().storageEncryptionConfig.isEncryptionEnabled)
        assertTrue(NetworkRequestConfig.getDefault().shouldCacheConnection)
        val tracking = TrackingConfig.defaultConfig()
        assertTrue(tracking.isCarrierTrackingEnabled && tracking.isDeviceAttributeTrackingEnabled)
        assertFalse(tracking.screenNameTrackingConfig.isPackageFilteringEnabled)
    }

    @Test
    fun requestConfigTextLeavesOutTheEncryptionKey() {
        // The second and third strings are keys, and the string form must not contain the third.
        val config = NetworkRequestConfig(NetworkDataSecurityConfig(true, "debugKey", "releaseKey"), NetworkAuthorizationConfig.getDefault(), true)
        assertFalse(config.toString().contains("releaseKey"))
    }

    @Test
    fun configsWithActivitiesSerializeByClassName() {
        val tracking = TrackingConfig(false, true, setOf(Activity::class.java))
        // Encoding writes each class as its name and decoding loads it back. So both the Class set
        // and the name set match, and the false carrier flag from the first argument survives.
        val decoded = Json.decodeFromString(TrackingConfig.serializer(), Json.encodeToString(TrackingConfig.serializer(), tracking))
        assertEquals(setOf(Activity::class.java), decoded.optOutActivities)
        assertEquals(setOf("android.app.Activity"), decoded.optedOutActivityNames)
        assertFalse(decoded.isCarrierTrackingEnabled)

        // The cast is needed because the set is given Class<Any> entries and Kotlin's Class is
        // invariant.
        @Suppress("UNCHECKED_CAST")
        val optOut = OptOutActivitiesConfig(setOf(Activity::class.java as Class<Any>), true)
        val optOutJson = Json.encodeToString(OptOutActivitiesConfig.serializer(), optOut)
        val optOutDecoded = Json.decodeFromString(OptOutActivitiesConfig.serializer(), optOutJson)
        assertEquals(setOf("android.app.Activity"), optOutDecoded.activityNames)
        assertTrue(optOutDecoded.isShowInAppInNewActivityEnabled)

        val push = Json.decodeFromString(PushConfig.serializer(), Json.encodeToString(PushConfig.serializer(), PushConfig.getDefault()))
        assertTrue(push.fcm.isRegistrationEnabled)
    }
}
