package `in`.torvenor.sdk.kyc.offline.ui

import android.os.Bundle
import android.view.View
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.lifecycle.lifecycleScope
import app.ui.kyc.KycInputBinding
import app.viewmodel.ViewModelFragment
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import res.R

internal class AadhaarScreen : ViewModelFragment(R.layout.aadhaar_screens), View.OnFocusChangeListener {
    private var binding: KycInputBinding? = null

    fun getBinding() = binding

    // Shows any non-null message posted by the view model in a snackbar.
    private val errorObserver = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // The cast assumes this callback is only registered on ObservableField instances.
            val value = (sender as ObservableField<*>).get()
            if (value != null) {
                getBinding()?.headerLayout?.let {
                    Snackbar.make(it, value.toString(), Snackbar.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = KycInputBinding.bind(view)
        binding?.viewModel = viewModel


        binding?.aadhaarInput?.onFocusChangeListener = this
        binding?.captchaInput?.onFocusChangeListener = this


        // The screen starts idle, with the Aadhaar field as the active one.
        viewModel.loading.set(false)
        viewModel.aadhaarFieldActive().set(true)

        getBinding()?.aadhaarInput?.isPressed = true


        // An Aadhaar number already held by the view model is written back into the field by the blink loop.
        val value = viewModel.aadhaarNumber.get()
        if (value != null && getBinding()?.aadhaarInput?.isPressed == true) {
            startAadhaarFieldBlink()
        }

    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Only a field that gains focus becomes the active one. A null view matches neither field
        // and is ignored.
        if (!hasFocus) return
        if (v?.id == getBinding()?.aadhaarInput?.id) {
            startAadhaarFieldBlink()
        } else if (v?.id == getBinding()?.captchaInput?.id) {
            startCaptchaFieldBlink()
        }
    }

    // Keeps the Aadhaar field highlighted and synced with the view model while it stays active.
    private fun startAadhaarFieldBlink() {
        // Tied to the view's lifecycleScope, so the loop is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // Clearing the other flag first makes the other field's loop stop at its next check.
            viewModel.captchaFieldActive().set(false)
            viewModel.aadhaarFieldActive().set(true)
            viewModel.onAadhaarFieldSelected()

            // Polls every 400 ms while this field stays active, for at most 9999 rounds, about 67
            // minutes in total.
            repeat(9999){
                if (viewModel.aadhaarFieldActive().get() == true){
                    delay(400)
                    getBinding()?.captchaInput?.isPressed = false
                    getBinding()?.aadhaarInput?.isPressed = true
                    val value = viewModel.aadhaarNumber.get()
                    if (value != null){
                        getBinding()?.aadhaarInput?.setText(value)
                        // Moves the cursor to the end, since setText would otherwise leave it at
                        // the start.
                        getBinding()?.aadhaarInput?.setSelection(value.length)
                    }
                } else {
                    return@launch
                }
            }
        }
    }

    // Keeps the captcha field highlighted and synced with the view model while it stays active.
    private fun startCaptchaFieldBlink() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.aadhaarFieldActive().set(false)
            viewModel.captchaFieldActive().set(true)
            viewModel.onCaptchaFieldSelected()
            repeat(9999){
                if (viewModel.captchaFieldActive().get() == true){
                    delay(400)
                    getBinding()?.aadhaarInput?.isPressed = false
                    getBinding()?.captchaInput?.isPressed = true
                    val value = viewModel.captchaText.get()
                    if (value != null){
                        getBinding()?.captchaInput?.setText(value)
                        getBinding()?.captchaInput?.setSelection(value.length)
                    }
                } else {
                   return@launch
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        lifecycleScope.launch(Dispatchers.Main) {
            viewModel.onAadhaarFieldSelected()
        }
    }

    override fun onStart() {
        super.onStart()
        // Added in onStart and removed in onStop, so messages only show while the screen is
        // visible and a restart does not register the callback twice.
        viewModel.mainMessage.addOnPropertyChangedCallback(errorObserver)
        viewModel.otpMessage.addOnPropertyChangedCallback(errorObserver)
    }

    override fun onStop() {
        viewModel.mainMessage.removeOnPropertyChangedCallback(errorObserver)
        viewModel.otpMessage.removeOnPropertyChangedCallback(errorObserver)
        super.onStop()
    }


}
