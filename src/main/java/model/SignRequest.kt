/*
 * Holds the fields of one eSign request, with an accessor per field for Java callers.
 */
package model

/** One signing request of the eSign modules, kept while the ESP activity runs. */
class SignRequest(
    val txnId: String,
    val documentId: String,
    val xml: String,
    val aadhaarId: String,
    val type: String,
    val seedDocId: String,
    val provider: String,
    val identifier: String,
) {
    fun txnId() = txnId
    fun documentId() = documentId
    fun xml() = xml
    /**
     * obj() returns aadhaarId; every other accessor returns the property of its own name.
     */
    fun obj() = aadhaarId
    fun type() = type
    fun seedDocId() = seedDocId
    fun provider() = provider
    fun identifier() = identifier
}
