package exceptions

/** A campaign widget could not be built. */
class RenderException(message: String) : Exception(message)
