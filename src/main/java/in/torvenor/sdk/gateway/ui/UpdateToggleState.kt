/*
 * Reflects the observed on/off flag in the status text, indicator colour and indicator visibility;
 * the flag must be an ObservableBoolean.
 */
package `in`.torvenor.sdk.gateway.ui

import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.Observable
import androidx.core.content.ContextCompat
import res.R

suspend fun updateToggleState(isOn: Observable?, fragment: WebviewFragment) {
    val newValue = (isOn as ObservableBoolean).get()

    fragment.binding?.statusText?.text = if (newValue) fragment.getString(R.string.status_on) else fragment.getString(R.string.status_off)
    fragment.binding?.statusIndicator?.setBackgroundColor(
        ContextCompat.getColor(
            fragment.requireContext(),
            if (newValue) R.color.status_on else R.color.status_off,
        ),
    )
    // The indicator shows only while off, in the off colour, and is hidden when on.
    fragment.binding?.statusIndicator?.visibility = if (newValue) View.GONE else View.VISIBLE
}
