package app.upi.status

import androidx.lifecycle.ViewModel

/**
 * View model of the UPI status screen; the screen reads nothing from it.
 */
class StatusViewModel : ViewModel()
