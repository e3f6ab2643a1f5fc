package `in`.torvenor.sdk.kyc.mlkit

import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import app.facecapture.FaceDetectorProcessor
import camerastandin.CameraFrames
import com.google.android.material.floatingactionbutton.FloatingActionButton
import directions.WorkflowFragmentDirections
import `in`.torvenor.sdk.kyc.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The capture screen as the workflow's image-capture action opens it, on a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class TorvenorMLCameraFragmentTest {

    class Host : AppCompatActivity() {
        lateinit var navHost: NavHostFragment

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.Theme_Torvenor)
            super.onCreate(savedInstanceState)
            setContentView(FragmentContainerView(this).apply { id = View.generateViewId() })
        }

        fun open(arguments: Bundle) {
            navHost = NavHostFragment()
            supportFragmentManager.beginTransaction().replace(findViewById<View>(android.R.id.content).let {
                (it as android.view.ViewGroup).getChildAt(0).id }, navHost).setPrimaryNavigationFragment(navHost).commitNow()
            val navController = navHost.navController
            val provider = navController.navigatorProvider
            val graph = NavGraph(provider.getNavigator(NavGraphNavigator::class.java))
            graph.addDestination(FragmentNavigator.Destination(provider.getNavigator(FragmentNavigator::class.java)).apply {
                id = 1
                setClassName(TorvenorMLCameraFragment::class.java.name)
            })
            graph.setStartDestination(1)
            navController.setGraph(graph, arguments)
        }
    }

    private fun start(selfie: Boolean, faceDetection: Boolean): Host {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        host.open(WorkflowFragmentDirections.actionToImageCapture("Selfie", null, 0, 0, false, selfie, false, false,
            faceDetection, null, null, null).arguments)
        shadowOf(Looper.getMainLooper()).idle()
        return host
    }

    private fun screen(host: Host): View = host.navHost.childFragmentManager.primaryNavigationFragment!!.requireView()

    @Test
    fun selfieCaptureIsOnOnlyWhileAFaceIsInTheCircle() {
        val host = start(selfie = true, faceDetection = true)
        val view = screen(host)
        val capture = view.requireViewById<FloatingActionButton>(R.id.capture_button)
        val message = view.requireViewById<android.widget.TextView>(R.id.torvenor_txt_capture)
        val overlay = view.requireViewById<com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay>(R.id.graphic_overlay)
        assertFalse(capture.isEnabled)

        // Frames as the controller's analysis hands them to the face processor.
        val processor = FaceDetectorProcessor(host, null)
        val states = mutableListOf<Boolean>()
        for (frame in listOf(CameraFrames.face(480, 640, Rect(120, 160, 360, 480)), CameraFrames.empty(480, 640),
            CameraFrames.face(480, 640, Rect(60, 20, 420, 600)), CameraFrames.face(480, 640, Rect(150, 200, 330, 440)))) {
            processor.processImageProxy(CameraFrames.frame(frame), overlay)
            shadowOf(Looper.getMainLooper()).idle()
            states.add(capture.isEnabled)
        }
        // A face in the circle, none, one too large for it, one in it again.
        assertEquals(listOf(true, false, false, true), states)
        assertEquals("Capture Selfie", message.text.toString())
    }

    @Test
    fun closingReturnsNoPhoto() {
        val host = start(selfie = false, faceDetection = false)
        val results = mutableListOf<Bundle>()
        host.navHost.childFragmentManager.setFragmentResultListener("camera_capture", host) { _, bundle -> results.add(bundle) }
        val view = screen(host)
        assertTrue(view.requireViewById<FloatingActionButton>(R.id.capture_button).isEnabled)
        assertEquals("Front Side", view.requireViewById<android.widget.TextView>(R.id.torvenor_txt_capture).text.toString())
        view.requireViewById<View>(R.id.torvenor_close_screen).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, results.size)
        assertNull(results[0].get("fileUri"))
    }
}
