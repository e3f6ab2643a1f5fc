/*
 * Holds values for the gateway flow as mutable public properties, all null until assigned except
 * aarVersion. currentState is an ObservableField, so data-binding observers are notified on each
 * set call.
 */
package `in`.torvenor.sdk.gateway.viewmodel

import androidx.annotation.Keep
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import com.torvenor.kyc_native_camera.model.NativeCameraTorvenorStateObject
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import java.util.HashMap

@Keep
public open class TorvenorViewModel : ViewModel() {
    public var additionalData: HashMap<String, String>? = null
    public var company: String? = null
    public var config: TorvenorConfig? = null
    public var documentId: String? = null

    public var identifier: String? = null

    public var mode: String? = null

    public var tokenId: String? = null

    public var txnId: String? = null
    public var aarVersion: String = "5.0.1"
    public val currentState = ObservableField<NativeCameraTorvenorStateObject?>();

}
