package `in`.torvenor.sdk.gateway.ui

import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.i_2

suspend fun updateLoadingVisibility(isOn: i_2?, fragment: WebviewFragment) {
    // Throws if isOn is null or not an ObservableBoolean.
    val newValue = (isOn as ObservableBoolean).get()

    fragment.binding?.loader?.visibility = if (newValue) View.VISIBLE else View.GONE
}
