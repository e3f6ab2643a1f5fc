/*
 * Bundles the per-instance services of one SDK instance: a logger keyed by the instance id, a task
 * executor and a main-thread handler. Constructing an instance also records it in
 * SdkInstanceRegistry under its id.
 */
package model

import android.os.Handler
import android.os.Looper
import coreinternal.SdkInstanceRegistry
import executors.TaskExecutor
import logger.Logger

/**
 * One initialised SDK instance: its id, its logger, the executor for background work and the
 * main-thread handler. Each instance registers itself with SdkInstanceRegistry.
 */
class SdkInstance(val instanceMeta: InstanceMeta) {

    val logger: Logger = Logger(instanceMeta.instanceId)

    val taskExecutor: TaskExecutor = TaskExecutor()

    /**
     * Bound to the main looper, so work posted to it runs on the UI thread.
     */
    val taskHandler: Handler = Handler(Looper.getMainLooper())

    init {
        // The instance is registered as soon as it is built; a later instance with the same id
        // takes its place in the map.
        SdkInstanceRegistry.instances[instanceMeta.instanceId] = this
    }
}

data class InstanceMeta(val instanceId: String)
