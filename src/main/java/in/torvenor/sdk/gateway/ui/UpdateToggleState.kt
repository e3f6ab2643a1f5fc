package `in`.torvenor.sdk.gateway.ui

import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.i_2
import compat.ColorCompat
import res.Colors
import res.Strings

suspend fun updateToggleState(isOn: i_2?, fragment: WebviewFragment) {
    // Throws if isOn is null or is not an ObservableBoolean.
    val newValue = (isOn as ObservableBoolean).get()

    fragment.binding?.statusText?.text = if (newValue) fragment.getString(Strings.statusOn) else fragment.getString(Strings.statusOff)
    fragment.binding?.statusIndicator?.setBackgroundColor(
        ColorCompat.getColor(
            fragment.requireContext(),
            if (newValue) Colors.statusOn else Colors.statusOff,
        ),
    )
    // The indicator is hidden while the toggle is on and shown while off.
    fragment.binding?.statusIndicator?.visibility = if (newValue) View.GONE else View.VISIBLE
}
