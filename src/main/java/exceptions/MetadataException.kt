package exceptions

/** A campaign media file's metadata could not be read. */
class MetadataException(message: String) : Exception(message)
