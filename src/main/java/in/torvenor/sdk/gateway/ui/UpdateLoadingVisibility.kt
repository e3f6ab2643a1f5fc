/*
 * Shows or hides the loading view from the observed flag, which must be an ObservableBoolean.
 */
package `in`.torvenor.sdk.gateway.ui

import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.Observable

suspend fun updateLoadingVisibility(isOn: Observable?, fragment: WebviewFragment) {
    val newValue = (isOn as ObservableBoolean).get()

    fragment.binding?.loadingView?.visibility = if (newValue) View.VISIBLE else View.GONE
}
