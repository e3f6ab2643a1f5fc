/*
 * Tracks through a process-wide flag whether start() has run; start() sets it unless
 * CrashShieldHandler already marks this class as crashing, and passes any throwable to that
 * handler instead of rethrowing.
 */
package app.gps.topics

import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class GpsTopicsManager {
    companion object {
        private val tag =
            GpsTopicsManager::class
                .java
                .toString()
        private val executor =
            lazy {
                // The pool is built only on the first access of the lazy value.
                Executors.newCachedThreadPool()
            }
        val instance = GpsTopicsManager()
        private val started = AtomicBoolean(false)

        fun start() {
            if (CrashShieldHandler.isObjectCrashing(GpsTopicsManager::class.java)) {
                return
            }
            try {
                started.set(true)
                return
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, GpsTopicsManager::class.java)
            }
        }
    }
}
