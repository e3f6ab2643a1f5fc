/*
 * Runs a camera screen in full-screen immersive mode. onCreate copies the launch extras into an
 * activity-scoped MlCameraViewModel and then places an MlCameraFragment in the container, while
 * touch dispatch and onResume keep hiding the system bars.
 */
package com.torvenor.kyc_ml

import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import androidx.lifecycle.ViewModelProvider
import kyc.base.BaseActivity
import `in`.torvenor.sdk.gateway.model.TorvenorTheme
import kyc.action.KycAction
import resources.R
import app.kyc.mlcapture.MlCameraFragment
import mlviewmodel.MlCameraViewModel

class MlCameraActivity : BaseActivity() {
    lateinit var mlCameraWorkFlowViewModel: MlCameraViewModel

    /**
     * Runs before any view sees a touch, so bars revealed by a swipe are hidden again on the next
     * touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        hideSystemBars()
        return super.dispatchTouchEvent(ev)
    }

    /** Hides the status and navigation bars for an immersive full-screen camera. */
    fun hideSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val insetsController = window.insetsController
            insetsController?.hide(WindowInsets.Type.systemBars())
        } else {
            @Suppress("DEPRECATION")
            val decorView = window.decorView
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ml_camera_activity)
        mlCameraWorkFlowViewModel = ViewModelProvider(this)[MlCameraViewModel::class.java]
        try {
            val cameraObject = intent?.extras?.getString("cameraObject")
            val acceptType = intent?.extras?.getStringArray("acceptType")
            // Bundle.getBoolean returns false for a missing key, so the default of true applies
            // only when the intent has no extras at all.
            val captureEnabled = intent?.extras?.getBoolean("captureEnabled") ?: true
            // From API 33 the typed overload is used; on older versions the as? cast turns an
            // extra of another type into null instead of throwing.
            val theme = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("configTheme", TorvenorTheme::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("configTheme") as? TorvenorTheme
            }
            mlCameraWorkFlowViewModel.setTheme(theme)
            mlCameraWorkFlowViewModel.setCameraAction(cameraObject?.let { KycAction(it) })
            mlCameraWorkFlowViewModel.setAcceptTypes(acceptType)
            mlCameraWorkFlowViewModel.setCaptureEnabled(captureEnabled)
            // savedInstanceState is not checked, so a recreated activity also swaps a new fragment
            // in.
            val mlCameraFragment = MlCameraFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, mlCameraFragment)
                .commit()
        } catch (e: Exception) {
            // A failure before the commit only prints the stack trace and leaves the bare layout
            // showing with no camera fragment.
            e.printStackTrace()
        }

    }
    override fun onResume() {
        super.onResume()
        hideSystemBars()
    }
}
