/*
 * A mutable holder whose fields all default to null, so a response carries only what its sender
 * set; code and errorCode are nullable Int, so an unset value differs from 0.
 */
package `in`.torvenor.sdk.kyc.workflow.model

import androidx.annotation.Keep

/**
 * The workflow's outcome as TorvenorWorkflowSession hands it to the host's WorkflowResponseListener.
 */
@Keep
class WorkflowResponse {
    var code: Int? = null
    var message: String? = null
    var screen: String? = null
    var step: String? = null
    var documentId: String? = null
    var permissions: Array<String>? = null
    var failingUrl: String? = null
    var errorCode: Int? = null
    var stackTrace: String? = null
}
