/*
 * Keeps handlers by integer type in one companion SparseArray that every instance shares.
 */
package app.handler.registry

import android.util.SparseArray
import app.handler.TypedHandler

class HandlerRegistry {
    companion object {
        @JvmStatic
        val instance = HandlerRegistry()
        private val handlers = SparseArray<TypedHandler>()
    }

    /**
     * Returns null for a type that was never registered.
     */
    fun getHandler(type: Int): TypedHandler? = handlers.get(type)

    fun register(handler: TypedHandler) {
        handlers.append(handler.type, handler)
    }
}
