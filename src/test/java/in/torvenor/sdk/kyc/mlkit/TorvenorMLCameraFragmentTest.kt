/*
 * Drives the capture fragment inside a bare activity that holds a one-destination navigation
 * graph. Camera frames are fed in through CameraDevice.analyze, and the tests read the capture
 * button, the labels and the "camera_capture" fragment results. start builds and sets up the host,
 * opens the graph with the image-capture action's arguments and drains the main looper. screen,
 * results and click then work on the fragment that became the NavHostFragment's primary navigation
 * fragment. Every frame or click is followed by draining the main looper, so posted UI updates
 * land before the assertions read them.
 */
package `in`.torvenor.sdk.kyc.mlkit

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import camerastandin.CameraDevice
import camerastandin.CameraDevice.ShadowCameraProvider
import camerastandin.CameraDevice.ShadowImageAnalysis
import camerastandin.CameraDevice.ShadowImageCapture
import camerastandin.CameraDevice.ShadowProviderCompanion
import camerastandin.CameraFrames
import camerastandin.ShadowFileImageDecoder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import directions.WorkflowFragmentDirections
import facecapture.CameraProviderViewModel
import `in`.torvenor.sdk.kyc.R
import `in`.torvenor.sdk.kyc.cropper.CropImageActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The capture screen as the workflow's image-capture action opens it, on a phone-sized screen, with the camera stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xxhdpi", shadows = [ShadowProviderCompanion::class, ShadowCameraProvider::class,
    ShadowImageAnalysis::class, ShadowImageCapture::class, ShadowFileImageDecoder::class], instrumentedPackages = ["androidx.camera"])
class TorvenorMLCameraFragmentTest {

    /**
     * A minimal activity whose content is one FragmentContainerView; open puts a NavHostFragment
     * into it. The theme is set before super.onCreate so that the views the fragment inflates pick
     * it up.
     */
    class Host : AppCompatActivity() {
        lateinit var navHost: NavHostFragment

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.Theme_Torvenor)
            super.onCreate(savedInstanceState)
            // The generated id matters because a fragment transaction needs a container with an
            // id; open finds this view again as the first child of android.R.id.content.
            setContentView(FragmentContainerView(this).apply { id = View.generateViewId() })
        }

        /**
         * Builds the graph in code: a single FragmentNavigator destination with id 1 for the
         * capture fragment, made the start destination. setGraph with the bundle then creates that
         * fragment directly, with the bundle as its arguments.
         */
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

    /**
     * Kept as a field so the document test can pause, stop, restart and resume the host around the
     * cropper activity.
     */
    private lateinit var hostController: ActivityController<Host>

    /**
     * Sets the host up fully, then opens the screen with the arguments built by the image-capture
     * action, passed positionally in that action's parameter order with the title "Selfie".
     * liveness, challenges and backSide default to off, 0 and off. The final idle lets the
     * fragment's view and first observers settle before the host is returned.
     */
    private fun start(selfie: Boolean, faceDetection: Boolean, liveness: Boolean = false, challenges: Int = 0,
                      backSide: Boolean = false): Host {
        hostController = Robolectric.buildActivity(Host::class.java).setup()
        val host = hostController.get()
        host.open(WorkflowFragmentDirections.actionToImageCapture("Selfie", null, 0, challenges, liveness, selfie, backSide,
            false, faceDetection, null, null, null).arguments)
        idle()
        return host
    }

    /**
     * Runs only the main-looper tasks that are already due; delayed tasks stay queued until the
     * clock is advanced.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The fragment the graph created is the primary navigation fragment of the NavHostFragment's
     * child manager; requireView throws if its view is gone.
     */
    private fun screen(host: Host): View = host.navHost.childFragmentManager.primaryNavigationFragment!!.requireView()

    /**
     * Registers a "camera_capture" listener on the NavHostFragment's child manager, tied to the
     * host's lifecycle, and returns the list it fills with one bundle per result.
     */
    private fun results(host: Host) = mutableListOf<Bundle>().also { results ->
        host.navHost.childFragmentManager.setFragmentResultListener("camera_capture", host) { _, bundle -> results.add(bundle) }
    }

    /**
     * requireViewById throws if the id is not in this view tree, so a missing button fails loudly
     * instead of silently skipping the click.
     */
    private fun click(view: View, id: Int) {
        view.requireViewById<View>(id).performClick()
        idle()
    }

    /**
     * A 240 by 320 box centred at 240,320, which is the centre of the 480 by 640 frames used
     * throughout; the tests treat it as a face inside the circle.
     */
    private val inCircle = Rect(120, 160, 360, 480)

    /**
     * The button starts disabled before any frame and is expected to follow each frame after that.
     * A capture shows the retake layout and a preview, and retake disables capture until a fresh
     * face frame arrives. Use-this sends exactly one result, whose fileUri path must decode as an
     * image.
     */
    @Test
    fun selfieCaptureIsOnOnlyWhileAFaceIsInTheCircleAndItsPhotoGoesBack() {
        val host = start(selfie = true, faceDetection = true)
        val results = results(host)
        val view = screen(host)
        val capture = view.requireViewById<FloatingActionButton>(R.id.capture_button)
        val message = view.requireViewById<android.widget.TextView>(R.id.torvenor_txt_capture)
        assertFalse(capture.isEnabled)

        val states = mutableListOf<Boolean>()
        // Rect(60,20,420,600) is 360 by 580, larger than inCircle. Rect(150,200,330,440) is 180 by
        // 240 around the same centre 240,320, so it lies inside inCircle.
        for (frame in listOf(CameraFrames.face(480, 640, inCircle), CameraFrames.empty(480, 640),
            CameraFrames.face(480, 640, Rect(60, 20, 420, 600)), CameraFrames.face(480, 640, Rect(150, 200, 330, 440)))) {
            CameraDevice.analyze(frame)
            idle()
            states.add(capture.isEnabled)
        }
        // A face in the circle, none, one too large for it, one in it again.
        assertEquals(listOf(true, false, false, true), states)
        // The label is expected to carry the "Selfie" title passed in start.
        assertEquals("Capture Selfie", message.text.toString())

        capture.performClick()
        idle()
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.lnr_retake_layout).visibility)
        assertNotNull(view.requireViewById<android.widget.ImageView>(R.id.torvenor_img_preview).drawable)
        click(view, R.id.btn_retake)
        assertFalse(capture.isEnabled)
        CameraDevice.analyze(CameraFrames.face(480, 640, inCircle))
        idle()
        assertTrue(capture.isEnabled)
        capture.performClick()
        idle()
        click(view, R.id.btn_use_this)
        // single() fails if the first capture or the retake had also sent a result, so only the
        // use-this click may produce one.
        val photo = results.single().get("fileUri") as Uri
        assertNotNull(BitmapFactory.decodeFile(photo.path))
    }

    /**
     * Six challenges are requested, and capture must stay hidden or disabled while they run. Only
     * after a plain face frame following the last challenge may it be used.
     */
    @Test
    fun livenessChallengesArePromptedAndCheckedBeforeTheSelfie() {
        val host = start(selfie = true, faceDetection = true, liveness = true, challenges = 6)
        val results = results(host)
        val view = screen(host)
        val prompt = view.requireViewById<android.widget.TextView>(R.id.torvenor_txt_message)
        val capture = view.requireViewById<FloatingActionButton>(R.id.capture_button)
        val prompts = mutableListOf<String>()
        // Open eyes, a blink, a smile, then the head right, up, down and left, then straight on.
        for (frame in listOf(CameraFrames.face(480, 640, inCircle), CameraFrames.face(480, 640, inCircle, eyesOpen = false),
            CameraFrames.face(480, 640, inCircle, mouthWidth = 0.6f), CameraFrames.face(480, 640, inCircle, eyeShiftX = -0.2f),
            CameraFrames.face(480, 640, inCircle, eyeShiftY = -0.15f), CameraFrames.face(480, 640, inCircle, eyeShiftY = 0.15f),
            CameraFrames.face(480, 640, inCircle, eyeShiftX = 0.2f))) {
            CameraDevice.analyze(frame)
            // idleFor advances the looper clock by 1.5 seconds and runs delayed tasks that fall
            // due, which idle alone would leave queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
            // The blink's automatic photo restarts the camera, which clears the prompt.
            if (prompt.text.isNotEmpty() && prompts.lastOrNull() != prompt.text.toString()) prompts.add(prompt.text.toString())
            assertFalse(capture.isShown && capture.isEnabled)
        }
        // Seven frames yield six prompts, one for each of the six challenges requested.
        assertEquals(listOf("Blink your eyes", "Smile please", "Look over right shoulder", "Look up side", "Look down Side",
            "Look left Side"), prompts)
        // The blink's automatic photo only restarted the camera; no preview.
        assertEquals(View.GONE, view.requireViewById<View>(R.id.lnr_retake_layout).visibility)

        // With the challenges done, a plain face in the circle is what enables capture.
        CameraDevice.analyze(CameraFrames.face(480, 640, inCircle))
        idle()
        assertTrue(capture.isEnabled)
        capture.performClick()
        idle()
        click(view, R.id.btn_use_this)
        assertNotNull(results.single().get("fileUri"))
    }

    /**
     * With selfie and face detection off, each side goes through capture, use-this and then the
     * crop activity, whose result is fed back to the host. The label is read before each round, so
     * the two rounds record the front label and then the back label.
     */
    @Test
    fun documentFrontAndBackAreCroppedAndTheBackGoesBack() {
        val host = start(selfie = false, faceDetection = false, backSide = true)
        val results = results(host)
        val view = screen(host)
        val label = view.requireViewById<android.widget.TextView>(R.id.torvenor_txt_capture)
        val labels = mutableListOf<String>()
        val crops = mutableListOf<Uri>()
        repeat(2) {
            labels.add(label.text.toString())
            CameraDevice.analyze(CameraFrames.face(480, 640, inCircle))
            click(view, R.id.capture_button)
            click(view, R.id.btn_use_this)
            // The cropper runs as the host would start it, covering the screen, and hands its result back.
            val started = shadowOf(host).nextStartedActivityForResult
            hostController.pause().stop()
            val cropper = Robolectric.buildActivity(CropImageActivity::class.java, started.intent).setup().get()
            cropper.requireViewById<View>(com.torvenor.sdk.R.id.crop_image_button).performClick()
            val cropped = shadowOf(cropper).resultIntent
            // !! fails the run if the cropper's result intent carries no uri under this key.
            crops.add(cropped.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT")!!)
            // The result is delivered between restart and resume, the order in which a result
            // reaches an activity returning to the foreground.
            hostController.restart()
            shadowOf(host).receiveResult(started.intent, shadowOf(cropper).resultCode, cropped)
            hostController.resume()
            idle()
        }
        // Compared in upper case so the check does not depend on letter case;
        // closingReturnsNoPhoto sees the label as "Front Side".
        assertEquals(listOf("FRONT SIDE", "BACK SIDE"), labels.map { it.uppercase() })
        // Only one result arrives over both rounds, and it is the back side's crop, so the front
        // crop is never returned to the caller.
        assertEquals(crops[1], results.single().get("fileUri"))
    }

    /**
     * In document mode capture is enabled at once, with no face needed, and closing sends one
     * result without a fileUri. The provider live data is taken from the fragment's ViewModel
     * before the screen goes.
     */
    @Test
    fun closingReturnsNoPhoto() {
        val host = start(selfie = false, faceDetection = false)
        val results = results(host)
        val view = screen(host)
        // The ViewModel is obtained from the capture fragment's own ViewModelStore.
        val provider = ViewModelProvider(host.navHost.childFragmentManager.primaryNavigationFragment!!)[CameraProviderViewModel::class.java]
            .getProviderLiveData()
        assertTrue(view.requireViewById<FloatingActionButton>(R.id.capture_button).isEnabled)
        assertEquals("Front Side", view.requireViewById<android.widget.TextView>(R.id.torvenor_txt_capture).text.toString())
        view.requireViewById<View>(R.id.torvenor_close_screen).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, results.size)
        assertNull(results[0].get("fileUri"))
        // once the screen is gone while its activity stays, it no longer observes the camera provider
        host.supportFragmentManager.beginTransaction().remove(host.navHost).commitNow()
        assertFalse(provider.hasObservers())
    }
}
