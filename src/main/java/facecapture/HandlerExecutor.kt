/*
 * Executor base type that holds an Android Handler for subclasses to post runnables to.
 */
package facecapture

import android.os.Handler
import java.util.concurrent.Executor

abstract class HandlerExecutor(val handler: Handler) : Executor
