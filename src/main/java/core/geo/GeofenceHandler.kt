/*
 * Declares the geofence module's marker interfaces and a process-wide mutable slot for its
 * handler, which stays null until something assigns it.
 */
package core.geo

/** The geofence module's entry point, loaded by GeoManager when the module is present. */
interface GeofenceHandler

/** A module component that another module depends on. */
interface BaseComponent

/** Holds the loaded geofence handler, null while the geofence module is absent. */
object GeofenceRepository {
    var handlerInstance: GeofenceHandler? = null
}
