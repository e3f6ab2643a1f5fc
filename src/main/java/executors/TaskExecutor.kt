package executors

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs SDK work off the calling thread, on one shared pool. */
class TaskExecutor {

    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }

    companion object {
        private val executor: ExecutorService = Executors.newCachedThreadPool()

        @JvmStatic
        fun getExecutor(): ExecutorService = executor
    }
}
