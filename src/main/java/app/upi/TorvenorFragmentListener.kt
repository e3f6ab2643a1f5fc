package app.upi

/**
 * Outcome of a UPI sheet, reported to the activity that hosts it (TorvenorPaymentActivity).
 */
interface TorvenorFragmentListener {
    /** Mandate or transaction succeeded (1103). */
    fun onComplete(data: Any)

    /** Mandate or transaction failed (1104). */
    fun onFailure(data: Any)

    /** Mandate created partially (1108). */
    fun onPartial(data: Any)

    /** Cancelled by the user (1105) or no UPI app found (1106). */
    fun onCancel(data: Any)
}
