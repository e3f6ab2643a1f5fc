/*
 * Fixed-capacity object pool kept as a stack. acquire hands back the most recently released
 * instance, or null when the pool is empty. release returns false when the pool is full.
 */
package app.util.pool

import androidx.core.util.Pools.Pool

/**
 * Simple (non synchronized) pool of objects.
 *
 * @param <T> The pooled type.
 */
internal open class SimplePool<T : Any>(
// Save capacity since equal to pool.size
    maxPoolSize: Int
) : Pool<T> {
    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
    }

    private val pool: Array<Any?> = arrayOfNulls<Any>(maxPoolSize)
    private var poolSize: Int = 0

    @Suppress("UNCHECKED_CAST")
    override fun acquire(): T? {
        if (poolSize > 0) {
            val lastPooledIndex: Int = poolSize - 1
            // This cast is unchecked, but it holds because only release writes non-null T values
            // below poolSize.
            val instance: T = pool.get(lastPooledIndex) as T
            // The emptied slot is set to null so the pool does not keep a reference to an object
            // it has handed out.
            pool.set(lastPooledIndex, null)
            poolSize--
            return instance
        }
        return null
    }

    override fun release(instance: T): Boolean {
        // Releasing the same instance twice, compared by identity, throws IllegalStateException.
        // Each check scans every pooled entry.
        check(!isInPool(instance)) { "Already in the pool!" }
        if (poolSize < pool.size) {
            pool.set(poolSize, instance)
            poolSize++
            return true
        }
        return false
    }

    private fun isInPool(instance: T): Boolean {
        for (i in 0 until poolSize) {
            if (pool.get(i) === instance) {
                return true
            }
        }
        return false
    }
}
