/*
 * Shows the OTP input bound to a view model. Once the view exists, a coroutine copies the model's
 * otp into the input every 400 ms. Resume, focus changes and an input that already has focus each
 * tell the model that the OTP screen is active. Between onStart and onStop, a callback turns each
 * non-null otpMessage value into a short snackbar.
 */
package `in`.torvenor.sdk.kyc.offline.ui

import android.os.Bundle
import android.view.View
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.lifecycle.coroutineScope
import app.viewmodel.ViewModelFragment
import app.ui.kyc.OtpBinding
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import res.R

internal class OtpScreen : ViewModelFragment(R.layout.otp_screens), View.OnFocusChangeListener {

    private var binding: OtpBinding? = null

    /**
     * The trailing let drops the launched Job so the override returns Unit, and the model is told
     * whether focus was gained or lost.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) = lifecycle.coroutineScope.launch { viewModel.onOtpScreenActive() }.let { }

    override fun onResume() {
        super.onResume()
        viewModel.onOtpScreenActive()
    }

    override fun onStart() {
        super.onStart()
        viewModel.otpMessage.addOnPropertyChangedCallback(propertyCallback)
    }

    override fun onStop() {
        // Removing the callback before super.onStop mirrors the add in onStart, so a restart never
        // registers it twice.
        viewModel.otpMessage.removeOnPropertyChangedCallback(propertyCallback)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = OtpBinding.inflate(view).also { it?.viewModel = viewModel }
        binding?.otpInput?.onFocusChangeListener = this
        // Every 400 ms mirror the view model's text into the input field.
        viewLifecycleOwner.lifecycle.coroutineScope.launch {
            // 9999 ticks of 400 ms run about 67 minutes; the loop also ends when the view is
            // destroyed.
            repeat(9999) {
                delay(400)
                binding?.otpInput?.isPressed = true
                val text = viewModel.otp.get()
                if (text != null) {
                    binding?.otpInput?.setText(text)
                    // Puts the cursor after the last character, for example at index 6 for a
                    // six-digit code.
                    binding?.otpInput?.setSelection(text.length)
                }
            }
        }
        if (binding?.otpInput?.isFocused == true) {
            viewModel.onOtpScreenActive()
        }
    }

    private val propertyCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // A null value returns early, so no empty snackbar is shown.
            val message = (sender as ObservableField<*>).get()?.toString() ?: return
            binding?.rootLayout?.let { Snackbar.make(it, message, Snackbar.LENGTH_SHORT).apply { show() } }
        }
    }
}
