/*
 * Each page request becomes one call; only getUpiApps answers the page, with a string or null.
 */
package bridge

/**
 * What the workflow page asks of its screen, through the androidKycListener JS interface.
 */
interface WorkflowCallback {
    fun onWorkflowClosed(code: Int, lastState: String)
    fun openUrl(url: String)
    fun onWorkflowSuccess()
    fun launchUpiApp(packageName: String, intentUrl: String)
    fun getUpiApps(intentUrl: String): String?
}
