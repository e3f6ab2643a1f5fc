/*
 * Shows a media capture screen with the status and navigation bars hidden. onCreate copies the
 * intent extras (theme, camera-state JSON, accept types and capture flag) into an activity-scoped
 * NativeCameraWorkflowViewModel before committing a MediaCaptureFragment, and every touch and
 * every resume hides the bars again.
 */
package com.torvenor.kyc_native_camera

import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import androidx.lifecycle.ViewModelProvider
import com.torvenor.kyc_native_camera.model.TorvenorNativeCameraState
import kyc.base.BaseActivity
import `in`.torvenor.sdk.gateway.model.TorvenorTheme
import kyc.capture.MediaCaptureFragment
import nativeresources.NativeCameraIds
import nativeresources.NativeCameraLayout
import kyc.workflow.NativeCameraWorkflowViewModel

class NativeCameraActivity : BaseActivity() {
    lateinit var nativeCameraWorkflowViewModel: NativeCameraWorkflowViewModel

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        hideSystemBars()
        return super.dispatchTouchEvent(ev)
    }

    /** Hides the status and navigation bars for an immersive full-screen camera. */
    fun hideSystemBars() {
        // On API 30 and above the bars are hidden through the insets controller; below that the
        // deprecated flags are combined, and IMMERSIVE_STICKY lets bars swiped into view hide
        // again by themselves.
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

        setContentView(NativeCameraLayout.nativeCameraActivity)
        nativeCameraWorkflowViewModel = ViewModelProvider(this)[NativeCameraWorkflowViewModel::class.java]
        try {
            val cameraObject = intent?.extras?.getString("cameraObject")
            val acceptType = intent?.extras?.getStringArray("acceptType")
            // getBoolean already returns false when the key is absent, so the result is true only
            // when extras itself is null.
            val captureEnabled = intent?.extras?.getBoolean("captureEnabled") ?: true
            val theme = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("configTheme", TorvenorTheme::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("configTheme") as? TorvenorTheme
            }
            nativeCameraWorkflowViewModel.setTheme(theme)
            // TorvenorNativeCameraState parses the JSON and keeps its defaults on malformed input;
            // a missing extra sets null instead.
            nativeCameraWorkflowViewModel.setCameraState(cameraObject?.let { TorvenorNativeCameraState(it) })
            nativeCameraWorkflowViewModel.setAcceptTypes(acceptType)
            nativeCameraWorkflowViewModel.setCaptureEnabled(captureEnabled)
            // Because savedInstanceState is not checked, each onCreate, including a recreation,
            // puts a fresh fragment into the container.
            val mediaCaptureFragment = MediaCaptureFragment()
            supportFragmentManager.beginTransaction()
                .replace(NativeCameraIds.fragmentContainer, mediaCaptureFragment)
                .commit()
        } catch (e: Exception) {
            // An exception before the commit leaves the activity showing its bare layout with
            // nothing in the container.
            e.printStackTrace()
        }

    }
    override fun onResume() {
        super.onResume()
        hideSystemBars()
    }
}
