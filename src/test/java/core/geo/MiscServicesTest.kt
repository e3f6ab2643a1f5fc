/*
 * Checks two things. GeoManager without a geofence module gives no dependencies, no handler and a
 * log line. The shared HandlerRegistry looks handlers up by type.
 */
package core.geo

import app.gps.topics.GpsTopicsManager
import app.handler.TypedHandler
import app.handler.registry.HandlerRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MiscServicesTest {

    @Test
    fun geoManagerLogsThatTheGeofenceModuleIsAbsent() {
        assertEquals(emptyList<BaseComponent>(), GeoManager.getDependencies())
        assertNull(GeofenceRepository.handlerInstance)
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("Geofence module not found") })
        // Nothing is asserted after start(); the test only needs it not to throw.
        GpsTopicsManager.start()
    }

    @Test
    fun handlerRegistryFindsHandlersByType() {
        val push = object : TypedHandler { override val type = 7 }
        val inApp = object : TypedHandler { override val type = 3 }
        // The registry is a shared singleton, so these entries stay for the rest of the run. Type
        // 5 is never registered and gives null.
        HandlerRegistry.instance.register(push)
        HandlerRegistry.instance.register(inApp)

        assertSame(push, HandlerRegistry.instance.getHandler(7))
        assertSame(inApp, HandlerRegistry.instance.getHandler(3))
        assertNull(HandlerRegistry.instance.getHandler(5))
    }
}
