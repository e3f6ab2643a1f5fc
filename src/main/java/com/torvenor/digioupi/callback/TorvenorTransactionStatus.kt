package com.torvenor.digioupi.callback

import androidx.annotation.Keep

@Keep
enum class TorvenorTransactionStatus {
    /**
     * Transaction is successful
     * */
    SUCCESS,
    /**
     * Transaction is failed
     * */
    FAILURE,
    /**
     * Produced only through TorvenorResponse.makePartial, which TorvenorCallback.onPartial calls.
     */
    PARTIAL,
}
