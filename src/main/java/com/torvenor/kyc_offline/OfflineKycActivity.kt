/*
 * Hosts the offline KYC screens from its layout and exposes the config object passed as the
 * "config" extra, reading it afresh on every call.
 */
package com.torvenor.kyc_offline

import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import okyc.R

/**
 * The KYC_OFFLINE module: hosts the offline KYC graph, whose container returns the result.
 */
class OfflineKycActivity : AppCompatActivity(R.layout.activity_offline_kyc) {

    /**
     * From API 33 on, the typed getSerializableExtra is used; below that, the untyped one with a
     * cast. A missing extra gives null either way.
     */
    fun getConfig(): TorvenorConfig? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("config", TorvenorConfig::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("config") as TorvenorConfig?
        }
}
