// Stand-in for the payments API (api.payments.example, ext.payments.example, api.upi-gateway.example, sandbox.upi-gateway.example): serves on loopback the UPI mandates and reverse penny-drop requests it holds.
package payments.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Answers the three GETs of the UPI SDK for the client whose keys it was made with:
 * `v3/client/public/mandate/upi/{id}`, `v3/client/public/kyc/reverse_penny_drop/init/{id}` and
 * `v3/client/public/upi/{transaction_ref}`. A mandate stays "partial" until the bank reports the
 * customer's answer ([bankReportsMandate]); a penny-drop transaction is unknown (404) until the bank
 * reports the payment ([bankReportsPayment]). Wrong keys give 403, unknown ids 404, each with an
 * error body {code, details, message}.
 */
class PaymentsApiServer(clientId: String, clientSecret: String) {

    class UpiApp(val packageName: String, val name: String, val mandateAvailable: Boolean = true)

    private class Mandate(
        val id: String, val purpose: String, val maximumAmount: Double, val frequency: String,
        val provider: String, val firstCollection: String, val finalCollection: String,
        val apps: List<UpiApp>, var status: String = "partial"
    )

    private class PennyDrop(val id: String, val apps: List<UpiApp>, val transactionRef: String)

    private class Payment(val state: String, val responseCode: String, val description: String)

    private val expectedAuth = "Bearer " + Base64.getUrlEncoder()
        .encodeToString("$clientId:$clientSecret".toByteArray(Charsets.UTF_8))
    private val mandates = ConcurrentHashMap<String, Mandate>()
    private val pennyDrops = ConcurrentHashMap<String, PennyDrop>()
    private val payments = ConcurrentHashMap<String, Payment>()
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Requests served, as "METHOD path", in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    init {
        server.createContext("/v3/client/public/") { exchange -> answer(exchange) }
        server.start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** Points the SDK's payments hosts at this server through torvenor.server.<host>. */
    fun register(): PaymentsApiServer {
        for (host in HOSTS) System.setProperty("torvenor.server.$host", url)
        return this
    }

    fun stop() {
        for (host in HOSTS) System.clearProperty("torvenor.server.$host")
        server.stop(0)
    }

    fun addMandate(
        id: String, purpose: String, maximumAmount: Double, frequency: String, provider: String,
        firstCollection: String, finalCollection: String, apps: List<UpiApp>
    ) {
        mandates[id] = Mandate(id, purpose, maximumAmount, frequency, provider, firstCollection, finalCollection, apps)
    }

    /** Records the customer's answer in the UPI app, e.g. "auth_success", "auth_failed". */
    fun bankReportsMandate(id: String, status: String) {
        mandates.getValue(id).status = status
    }

    fun mandateStatus(id: String): String = mandates.getValue(id).status

    /** Adds a penny-drop request; returns the reference its payment is reported under. */
    fun addPennyDrop(id: String, apps: List<UpiApp>): String {
        val ref = "TXN" + UUID.randomUUID().toString().replace("-", "").take(12).uppercase()
        pennyDrops[id] = PennyDrop(id, apps, ref)
        return ref
    }

    /** Records the payment of a penny-drop request, e.g. state "success" or "failed". */
    fun bankReportsPayment(transactionRef: String, state: String) {
        val success = state.equals("success", ignoreCase = true)
        payments[transactionRef] = Payment(state, if (success) "00" else "U30",
            if (success) "Account verified" else "Payment $state")
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/v3/client/public/")
        requests.add("${exchange.requestMethod} ${exchange.requestURI.path}")
        val parts = path.split("/")
        val (code, body) = when {
            exchange.requestMethod != "GET" -> 405 to error("METHOD_NOT_ALLOWED", "Only GET is served")
            exchange.requestHeaders.getFirst("Authorization") != expectedAuth ->
                403 to error("UNAUTHORIZED", "Invalid client credentials")
            parts.size == 3 && parts[0] == "mandate" && parts[1] == "upi" -> mandate(parts[2])
            parts.size == 4 && path.startsWith("kyc/reverse_penny_drop/init/") -> pennyDrop(parts[3])
            parts.size == 2 && parts[0] == "upi" -> payment(parts[1])
            else -> 404 to error("NOT_FOUND", "No such endpoint")
        }
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun mandate(id: String): Pair<Int, Any> {
        val mandate = mandates[id] ?: return 404 to error("NOT_FOUND", "Mandate $id not found")
        val intent = "upi://mandate?pa=${mandate.provider.lowercase().replace(" ", "")}@bank" +
            "&pn=${enc(mandate.provider)}&tr=${mandate.id}&am=${mandate.maximumAmount}" +
            "&mn=${enc(mandate.purpose)}&recur=${mandate.frequency.uppercase()}"
        return 200 to mapOf(
            "id" to mandate.id, "status" to mandate.status, "purpose" to mandate.purpose,
            "first_collection_date" to mandate.firstCollection, "final_collection_date" to mandate.finalCollection,
            "frequency" to mandate.frequency, "service_provider_name" to mandate.provider,
            "maximum_amount" to mandate.maximumAmount, "upi_payload_intent" to intent,
            "available_upi_apps" to mandate.apps.map { apiApp(it) }
        )
    }

    private fun pennyDrop(id: String): Pair<Int, Any> {
        val request = pennyDrops[id] ?: return 404 to error("NOT_FOUND", "Request $id not found")
        return 200 to mapOf(
            "available_upi_apps" to request.apps.map { apiApp(it) },
            "intent_url" to "upi://pay?pa=verify@bank&pn=${enc("Account verification")}&tr=${request.transactionRef}&am=1.00",
            "transaction_ref" to request.transactionRef
        )
    }

    private fun payment(ref: String): Pair<Int, Any> {
        val payment = payments[ref] ?: return 404 to error("NOT_FOUND", "Transaction $ref not found")
        return 200 to mapOf(
            "id" to ref, "response_code" to payment.responseCode, "state" to payment.state,
            "status_description" to payment.description
        )
    }

    private fun apiApp(app: UpiApp) = mapOf(
        "app_name" to app.name, "package_name" to app.packageName, "handles" to listOf("@" + app.name.lowercase()),
        "mandate_available" to app.mandateAvailable, "revoke_available" to app.mandateAvailable
    )

    private fun error(code: String, message: String) = mapOf("code" to code, "details" to message, "message" to message)

    private fun enc(text: String) = URLEncoder.encode(text, "UTF-8")

    companion object {
        val HOSTS = listOf("api.payments.example", "ext.payments.example", "api.upi-gateway.example", "sandbox.upi-gateway.example")
    }
}
