/*
 * Collects payment-screen settings through a fluent Builder, checks them in build(), and turns
 * them into a fixed object whose start() launches TorvenorPaymentActivity. The constructor derives
 * the values the screen needs: an auth header from the client id and secret, a base URL chosen by
 * environment, and a navigation constant chosen by service type. Builder calls may come in any
 * order, but setId, clientKeys and environment must all precede build() or it throws.
 */
package com.torvenor.digioupi

import android.content.Intent
import androidx.annotation.Keep
import androidx.activity.ComponentActivity
import app.upi.buildAuthHeader
import com.torvenor.digioupi.ui.TorvenorPaymentActivity
import nav.NavigationType

/**
 * Immutable configuration made by Builder. start() hands it to TorvenorPaymentActivity as extras.
 */
@Keep
class Torvenor private constructor(builder: Builder) {

    /**
     * Each value is assigned once in init from the Builder; environment and service are only read
     * there, the rest are read again by start().
     */
    private val nachId: String?
    private val environment: TorvenorEnvironment?
    private val logo: String?
    private val baseUrl: String
    private val fontFamily: Int?
    private val clientKeys: String
    private val service: TorvenorService?
    private val navigation: Int
    private val SDK_VERSION = "1.0.0"

    init {
        nachId = builder.nachId
        environment = builder.environment
        logo = builder.logo
        fontFamily = builder.fontFamily
        service = builder.service

        // clientId and clientSecret are non-null and non-blank here because build() runs
        // validate() before this constructor, so toString() yields the values themselves rather
        // than the text null.
        clientKeys = buildAuthHeader(
            builder.clientId.toString(),
            builder.clientSecret.toString()
        )

        // Any environment other than PRODUCTION gets the second base URL, which after validation
        // means SANDBOX.
        baseUrl = if (environment == TorvenorEnvironment.PRODUCTION) {
            "https://api.payments.example/"
        } else {
            "https://ext.payments.example:444/"
        }

        // A null service maps to 0; the Builder starts with MANDATE and serviceType only accepts
        // non-null values, so 0 arises only if service is set to null from inside the module.
        navigation = when (service) {
            TorvenorService.MANDATE -> NavigationType.MANDATE_NAVIGATION
            TorvenorService.REVERSE_PENNY_DROP -> NavigationType.REVERSE_PENNY_DROP_NAVIGATION
            else -> 0
        }
    }

    @Keep
    class Builder {
        internal var logo: String? = null
        internal var nachId: String? = null
        internal var clientId: String? = null
        internal var clientSecret: String? = null
        internal var environment: TorvenorEnvironment? = null
        /**
         * Defaults to MANDATE, so skipping serviceType() still yields MANDATE_NAVIGATION.
         */
        internal var service: TorvenorService? = TorvenorService.MANDATE
        internal var fontFamily: Int? = null

        fun setLogo(logo: String): Builder {
            this.logo = logo
            return this
        }

        /**
         * @deprecated we are going to replace with setId
         */
        @Deprecated("we are going to replace with setId", ReplaceWith("setId(id)"))
        fun nachId(nachId: String): Builder {
            this.nachId = nachId
            // Both setters store into nachId, so the old and new calls are interchangeable and the
            // last call wins.
            return this.setId(nachId)
        }

        fun setId(id: String): Builder {
            this.nachId = id
            return this
        }

        fun clientKeys(clientId: String, clientSecret: String): Builder {
            this.clientId = clientId
            this.clientSecret = clientSecret
            return this
        }

        fun serviceType(serviceType: TorvenorService): Builder {
            this.service = serviceType
            return this
        }

        fun environment(environment: TorvenorEnvironment): Builder {
            this.environment = environment
            return this
        }

        fun build(): Torvenor {
            validate()
            return Torvenor(this)
        }

        /**
         * Checks run in the order id, secret, client id, environment, so the first missing or
         * blank value decides the exception message; a whitespace-only string such as three spaces
         * counts as blank.
         */
        private fun validate() {
            nachId ?: throw IllegalStateException("Must call setId() before build")
            if (nachId!!.isBlank()) throw IllegalStateException("Id should be valid")
            clientSecret
                ?: throw IllegalStateException("Must call clientKeys() before build")
            if (clientSecret!!.isBlank()) throw IllegalStateException("clientSecret must be valid")
            clientId ?: throw IllegalStateException("Must call clientKeys() before build")
            if (clientId!!.isBlank()) throw IllegalStateException("clientId must be valid")
            environment ?: throw IllegalStateException("Must call environment() before build")
        }
    }

    /**
     * Each call launches a new TorvenorPaymentActivity from the given activity with the same
     * extras; nothing is returned to the caller.
     */
    fun start(mActivity: ComponentActivity) {
        val intent = Intent(mActivity, TorvenorPaymentActivity::class.java)
        intent.putExtra("nach_id", nachId)
        intent.putExtra("logo", logo)
        intent.putExtra("baseUrl", baseUrl)
        intent.putExtra("clientKeys", clientKeys)
        intent.putExtra("aar_version", SDK_VERSION)
        intent.putExtra("font", fontFamily)
        intent.putExtra("navigation", navigation)
        mActivity.startActivity(intent)
    }

}
