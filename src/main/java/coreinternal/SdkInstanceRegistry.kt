/*
 * Holds a process-wide concurrent map of SDK instances. getAllInstances returns that same live
 * map, typed read-only, not a copy.
 */
package coreinternal

import model.SdkInstance
import java.util.concurrent.ConcurrentHashMap

/** The SDK instances created in this process, keyed by instance id. */
object SdkInstanceRegistry {

    internal val instances: MutableMap<String, SdkInstance> = ConcurrentHashMap()

    fun getAllInstances(): Map<String, SdkInstance> = instances
}
