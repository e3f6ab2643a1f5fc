/*
 * Declares the Retrofit GET endpoints for listing mandate UPI options, starting a reverse penny
 * drop, and checking a payment's status; each returns a Call that runs only when executed or
 * enqueued.
 */
package com.torvenor.digioupi.data.remote

import androidx.annotation.Keep
import com.torvenor.digioupi.data.model.PaymentStatusResponse
import com.torvenor.digioupi.data.model.ReversePennyDropResponse
import com.torvenor.digioupi.data.model.UpiDataResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

@Keep
interface ApiService {

    /**
     * The id passed in becomes the path segment.
     */
    @GET("v3/client/public/mandate/upi/{nachId}")
    fun getUPIList(@Path("nachId") nachId: String?): Call<UpiDataResponse>

    /**
     * Keyed by a KYC id rather than a mandate id.
     */
    @GET("v3/client/public/kyc/reverse_penny_drop/init/{kycId}")
    fun getReversePennyDropUPIList(@Path("kycId") kycId: String?): Call<ReversePennyDropResponse>

    @GET("v3/client/public/upi/{referenceId}")
    fun checkPaymentStatus(@Path("referenceId") referenceId: String?): Call<PaymentStatusResponse>
}
