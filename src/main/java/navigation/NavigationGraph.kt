package navigation

import res.R

/**
 * Navigation graphs that a session hands to TorvenorActivity (extra "navigation_graph").
 */
object NavigationGraph {
    /** The KYC workflow: WorkflowFragment and the capture and offline-KYC screens it opens. */
    const val DEFAULT = R.navigation.kyc_workflow
}
