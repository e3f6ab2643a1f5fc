/*
 * Each TaskExecutor owns one worker thread, while all instances share one companion pool.
 */
package executors

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs SDK work off the calling thread: an instance's tasks one after another, in the order they
 * were queued; getExecutor() is a shared pool for work across instances.
 */
class TaskExecutor {

    private val serialExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    fun execute(runnable: Runnable) {
        serialExecutor.execute(runnable)
    }

    companion object {
        /**
         * A cached pool creates threads on demand and reuses idle ones, so tasks run on it
         * concurrently and in no fixed order.
         */
        private val executor: ExecutorService = Executors.newCachedThreadPool()

        @JvmStatic
        fun getExecutor(): ExecutorService = executor
    }
}
