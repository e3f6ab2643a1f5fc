package app.handler

/** A handler that HandlerRegistry files under its type. */
interface TypedHandler {
    val type: Int
}
