/*
 * Shows the UPI apps available for a mandate in a bottom sheet, launches the one the user picks
 * with its payment URI, and reports the final mandate status to the host activity. All state lives
 * in an activity-scoped UpiViewModel, which is also bound to the layouts. lastResponse records the
 * current stage: started, returned, partial, success or error. onViewCreated builds the view
 * model, loads the initial state and registers observers on upiApps, selectedApp, response and
 * cancelled. A picked app is started through resultLauncher, its return triggers a status poll,
 * and a final status reaches the listener after a delay.
 */
package com.torvenor.digioupi.ui.upiscreen

import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import network.ApiClient
import network.ApiStatus
import com.torvenor.digioupi.callback.TorvenorCallback
import com.torvenor.digioupi.data.model.AvailableUpiApp
import com.torvenor.digioupi.data.model.UpiDataResponse
import com.torvenor.digioupi.data.remote.ApiResponse
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.binding.UpiListBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.payment.UpiRepository
import resources.SheetRes
import resources.StatusIcons
import resources.ThemeIds
import app.upi.ui.UpiAppsAdapter
import app.upi.ui.UpiViewModel
import app.upi.TorvenorFragmentListener
import app.upi.UpiViewModelFactory
import app.upi.createUpiEvents
import app.upi.formatDate

/**
 * Bottom sheet for displaying UPI apps.
 */
class TorvenorUPIBottomSheet : BottomSheetDialogFragment(SheetRes.upiBottomSheet) {
    /**
     * Registered as a field initializer so the launcher exists before the fragment starts, as the
     * Activity Result API requires; every return from the UPI app goes to onUpiResult.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onUpiResult)
    private lateinit var viewModel: UpiViewModel
    private lateinit var binding: UpiListBinding
    private var listener: TorvenorFragmentListener? = null
    private lateinit var torvenorUPIAdapter: UpiAppsAdapter

    /**
     * Ignores the result code and intent data. Setting processing first means a later "partial"
     * status polls again instead of refiltering the app list.
     */
    private fun onUpiResult(result: ActivityResult) {
        viewModel.processing.set(true)
        TorvenorCallback.register().onEvent(
            createUpiEvents(
                "UPI_APP",
                "RETURNED_BACK"
            ), requireContext()
        )
        val previous = viewModel.lastResponse?.status
        // Only a return from a launch (STARTED) or a partial-stage return polls; for example,
        // started() set before the launch becomes returned() and triggers pollStatus.
        if (previous == ApiStatus.STARTED || previous == ApiStatus.PARTIAL) {
            viewModel.lastResponse = ApiResponse.returned()
            viewModel.pollStatus()
        }
    }

    private fun loadInitialState() {
        // The activity intent is parsed only while intentReceived is false, so an existing
        // lastResponse survives when the sheet's view is recreated.
        if (!viewModel.intentReceived) {
            viewModel.lastResponse = viewModel.readIntent(requireActivity().intent)
        }
        if (viewModel.lastResponse?.status == ApiStatus.INIT) {
            viewModel.processing.set(false)
            viewModel.fetchStatus()
        }
    }

    /**
     * Replaces the adapter each call; the upiApps observer later calls setApps on this instance,
     * so it must exist first.
     */
    private fun showUpiApps(apps: List<AvailableUpiApp>) {
        torvenorUPIAdapter =
            UpiAppsAdapter(upiList = apps, viewModel = viewModel)
        binding.upiAppList.adapter = torvenorUPIAdapter
    }

    /**
     * Waits 3 s in lifecycleScope, so destroying the fragment first cancels the report. Matching
     * is case-insensitive: auth_success or register_success gives onComplete 1103, partial gives
     * onPartial 1108, and anything else, including a null statusText, gives onFailure 1104.
     */
    private fun launchResultNotifier() {
        lifecycleScope.launch {
            delay(3000L)
            when {
                viewModel.statusText.get()
                    .equals("auth_success", ignoreCase = true) || viewModel.statusText.get()
                    .equals("register_success", ignoreCase = true) -> listener?.onComplete(
                    viewModel.buildResponse("Mandate " + viewModel.statusText.get()?.uppercase(), 1103)
                )

                viewModel.statusText.get().equals("partial", ignoreCase = true) -> listener?.onPartial(
                    viewModel.buildResponse("Mandate created " + viewModel.statusText.get(), 1108)
                )

                else -> listener?.onFailure(
                    viewModel.buildResponse(
                        "Mandate " + viewModel.statusText.get(), 1104
                    )
                )
            }
        }
    }

    override fun getTheme() = ThemeIds.bottomSheetTheme

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        binding = UpiListBinding.bind(view)

        val ctx = requireActivity()
        val apiService = ApiClient.apiService()
        val repository = UpiRepository(apiService)
        val factory = UpiViewModelFactory(repository)
        // Scoped to the activity, so the same instance outlives this sheet; the factory is used
        // only when none exists yet.
        viewModel = ViewModelProvider(ctx, factory)[UpiViewModel::class.java]

        // Data binding needs a lifecycle owner to observe LiveData fields in the layouts.
        binding.lifecycleOwner = view.findViewTreeLifecycleOwner()
        binding.setViewModel(viewModel)
        binding.statusLayout.setViewModel(viewModel)
        binding.loaderLayout.setViewModel(viewModel)

        // Back press and outside taps can't dismiss the sheet; cancellation is reported only
        // through cancelled.
        isCancelable = false
        // Throws ClassCastException if the host activity does not implement TorvenorFragmentListener.
        listener = activity as TorvenorFragmentListener
        loadInitialState()

        // Initializes the lateinit adapter before the upiApps observer can call setApps on it.
        showUpiApps(emptyList())

        viewModel.upiApps.observe(viewLifecycleOwner) {
            // An empty app list cancels the flow with code 1106 instead of showing an empty sheet.
            if (it.isNotEmpty()) {
                torvenorUPIAdapter.setApps(it)
            } else {
                Log.e("TorvenorError", "upi app not found")
                listener?.onCancel(
                    viewModel.buildResponse("UPI app not found", 1106),
                )
            }
        }

        viewModel.selectedApp.observe(viewLifecycleOwner) { upiApp ->
            if (viewModel.appLaunchPending.get()) {
                viewModel.appLaunchPending.set(false)
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(upiApp.upi_payload_intent)
                    setPackage(upiApp.package_name)
                }

                // A null result means no activity in that package handles the URI. In that case
                // the failure is only logged, shown as a toast and sent as an event, and
                // lastResponse stays unchanged.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    // Set before launching so onUpiResult treats the return as a real payment
                    // attempt.
                    viewModel.lastResponse = ApiResponse.started()
                    resultLauncher.launch(intent)
                } else {
                    TorvenorCallback.register()
                        .onEvent(
                            createUpiEvents(
                                upiApp.app_name.toString(),
                                upiApp.app_name + " not logged in "
                            ), requireContext()
                        )
                    Toast.makeText(requireActivity(), upiApp.app_name + " not logged in", Toast.LENGTH_LONG).show()
                    Log.e("TorvenorError", upiApp.app_name + " not logged in ")
                }
            }

        }

        viewModel.response.observe(viewLifecycleOwner) { apiResponse ->
            when (apiResponse.status) {
                ApiStatus.LOADING -> viewModel.lastResponse = ApiResponse.loading("")
                ApiStatus.ERROR -> {
                    // Marking the stage as error makes updateStatusIcon pick the failure icon.
                    viewModel.lastResponse = ApiResponse.error(null, null)

                    // Once retries are exceeded, for example retryCount 4 with maxRetries 3, the
                    // host gets onFailure 1104 with the current emptyStatusText. Otherwise a
                    // message is chosen by code.
                    if (viewModel.retryCount > viewModel.maxRetries) {
                        notifyFailure()
                    } else {
                        when (apiResponse.code) {
                            // Code 0 is treated as no connectivity. Codes not listed here leave
                            // the previous emptyStatusText in place.
                            0 -> {
                                viewModel.emptyStatusText.set("Please check your internet connection.")
                                Log.e("TorvenorError", "onError " + apiResponse.message)
                            }

                            500, 502 -> viewModel.emptyStatusText.set(
                                "We are facing issue. Please retry again"
                            )

                            503 -> viewModel.emptyStatusText.set(
                                "Please retry in sometime."
                            )

                            504 -> viewModel.emptyStatusText.set(
                                "Time out connection taking too long. Please retry"
                            )

                            404, 403 -> viewModel.emptyStatusText.set(
                                apiResponse.message.toString()
                            )
                        }
                        updateStatusIcon()
                    }
                }

                ApiStatus.SUCCESS -> {
                    viewModel.retryCount = 0
                    // The cast throws if a SUCCESS response carries any other data type.
                    val result = apiResponse.data as UpiDataResponse
                    // Dates are reformatted in place before binding; a null date is passed to
                    // formatDate as the text "null".
                    result.first_collection_date = formatDate(result.first_collection_date.toString())
                    result.final_collection_date = formatDate(result.final_collection_date.toString())
                    binding.setUpiResponse(result)
                    binding.statusLayout.setUpiResponse(result)
                    viewModel.lastResponse = ApiResponse.success(null, null)
                    viewModel.statusText.set(result.status)

                    // The first "partial" result while not processing filters the apps; later ones
                    // poll the status again until pollCount reaches maxRetries.
                    when {
                        !viewModel.processing.get() && result.status.equals("partial", ignoreCase = true) -> {
                            viewModel.lastResponse = ApiResponse.partial()
                            viewModel.filterUpiApps(result, requireContext())
                        }

                        (viewModel.pollCount < viewModel.maxRetries) && result.status.equals("partial", ignoreCase = true) -> viewModel.pollStatus()
                        else -> {
                            // Reached for final statuses and for a partial status once polling is
                            // exhausted. For example, partial with pollCount 3 and maxRetries 3
                            // shows the failure icon and, 3 s later, calls onPartial 1108.
                            updateStatusIcon()
                            launchResultNotifier()
                        }
                    }
                }

                else -> Unit
            }
        }

        // Each cancellation reports code 1105; the sheet itself is not dismissed here.
        viewModel.cancelled.observe(viewLifecycleOwner) {
            listener?.onCancel(
                viewModel.buildResponse("Transaction cancelled", 1105)
            )
        }
    }

    private fun updateStatusIcon() {
        // The success icon needs both a SUCCESS stage and a register or auth success status text;
        // error, partial and other states all get the failure icon.
        val icon = when (viewModel.lastResponse?.status) {
            ApiStatus.SUCCESS -> when {
                viewModel.statusText.get()
                    .equals("REGISTER_SUCCESS", ignoreCase = true) || viewModel.statusText.get()
                    .equals("AUTH_SUCCESS", ignoreCase = true) -> StatusIcons.success

                else -> StatusIcons.failure
            }

            else -> StatusIcons.failure
        }

        binding.statusLayout.thirdImage.setImageResource(icon)

        // Only animated vector drawables are started; a static image is left as set.
        when (val drawable = binding.statusLayout.thirdImage.drawable) {
            is AnimatedVectorDrawableCompat -> drawable.start() // Use start() to trigger the animation
            is AnimatedVectorDrawable -> drawable.start()
        }
    }

    private fun notifyFailure() {
        // The message is whatever error text was last set, and it becomes "null" if none was.
        listener?.onFailure(viewModel.buildResponse(viewModel.emptyStatusText.get().toString(), 1104))
    }
}
