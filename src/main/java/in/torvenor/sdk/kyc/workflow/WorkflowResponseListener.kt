/*
 * Success and failure both deliver a WorkflowResponse, and gateway events arrive through their own
 * callback; @Keep keeps the method names for host implementations.
 */
package `in`.torvenor.sdk.kyc.workflow

import androidx.annotation.Keep
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.kyc.workflow.model.WorkflowResponse

/**
 * Implemented by the host's fragment or activity that starts a TorvenorWorkflowSession.
 */
@Keep
interface WorkflowResponseListener {
    fun onWorkflowSuccess(workflowResponse: WorkflowResponse)
    fun onWorkflowFailure(workflowResponse: WorkflowResponse)
    fun onGatewayEvent(gatewayEvent: GatewayEvent)
}
