/*
 * Shows the share-code input. Resume and focus changes tell the shared view model that the screen
 * is active. Once the view exists, a coroutine copies the model's shareCode into the field every
 * 400 ms and sends the active signal again while the field has focus.
 */
package `in`.torvenor.sdk.kyc.offline.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.coroutineScope
import app.viewmodel.ViewModelFragment
import app.ui.kyc.ResendOtpBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import res.R

internal class ShareCodeScreen : ViewModelFragment(R.layout.share_code_screens), View.OnFocusChangeListener {

    private var binding: ResendOtpBinding? = null

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Launching from the fragment lifecycle scope on the main dispatcher drops the call if the
        // fragment is destroyed first.
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            viewModel.onShareCodeScreenActive()
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.onShareCodeScreenActive()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = ResendOtpBinding.inflate(view).also { it?.viewModel = viewModel }
        binding?.shareCodeInput?.onFocusChangeListener = this
        // Every 400 ms mirror the view model's text into the input field.
        viewLifecycleOwner.lifecycle.coroutineScope.launch {
            // About 67 minutes of 400 ms ticks; cancelled when the view is destroyed.
            repeat(9999) {
                delay(400)
                binding?.shareCodeInput?.isPressed = true
                val text = viewModel.shareCode.get()
                if (text != null) {
                    binding?.shareCodeInput?.setText(text)
                    binding?.shareCodeInput?.setSelection(text.length)
                }
                // Unlike OtpScreen, this focus check sits inside the loop, so the model is told on
                // every tick while the field has focus.
                if (binding?.shareCodeInput?.isFocused == true) {
                    viewModel.onShareCodeScreenActive()
                }
            }
        }
    }
}
