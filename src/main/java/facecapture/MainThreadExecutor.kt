/*
 * Executor that runs each submitted runnable on the main thread's looper through its handler.
 */
package facecapture

import android.os.Handler
import android.os.Looper

class MainThreadExecutor : HandlerExecutor(Handler(Looper.getMainLooper())) {
    override fun execute(runnable: Runnable) {
        handler.post(runnable)
    }
}
