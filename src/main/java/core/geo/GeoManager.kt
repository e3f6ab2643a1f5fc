/*
 * Singleton that tries once, on first use, to load a geofence handler by reflection and store it
 * in the geofence repository; its lifecycle and dependency methods do nothing here.
 */
package core.geo

import android.content.Context
import logger.Logger
import model.SdkInstance

internal object GeoManager {

    init {
        loadHandler()//load geofence-handler impl.
    }

    fun initialise(context: Context, sdkInstance: SdkInstance) {
    }

    fun getDependencies(): List<BaseComponent> = listOf()

    private fun loadHandler() {
        try {
            // If the class is absent or the cast fails, the exception is caught and logged, and
            // the repository is left unchanged.
            val handlerClass = Class.forName("com.moengage.geofence.internal.GeofenceHandlerImpl")
            val handlerInstance = handlerClass.newInstance()
            GeofenceRepository.handlerInstance = handlerInstance as GeofenceHandler
        } catch (ex: Exception) {
            // log level 3, no throwable or sub-tags
            Logger.print(3) { "Core_GeoManager loadHandler() :  Geofence module not found." }
        }
    }

    fun onAppOpen(context: Context, sdkInstance: SdkInstance) {}

    fun onAppClose(context: Context, sdkInstance: SdkInstance) {}

    fun onLogout(context: Context, sdkInstance: SdkInstance) {}
}
