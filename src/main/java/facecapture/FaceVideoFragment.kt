/*
 * Runs a front-camera video capture screen. It asks for camera and microphone access, then binds a
 * preview, a face-detection analysis stream and a video recorder. The record controls appear only
 * after a face has been detected. The path runs from onCreateView, which sets up views and
 * launches the permission request, to initCameraProvider, buildUseCases and bindUseCases;
 * toggleRecording then starts a MediaStore recording, and a chronometer stops it at
 * maxDurationSeconds. onRecordingEvent either passes the saved video's URI to the activity-scoped
 * view model and opens VideoPreviewFragment, or rebuilds the camera for another take. Denied
 * permissions, recording errors and the back key end the host activity through finishWithResult.
 */
package facecapture

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import animation.InstructionAnimator
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import androidx.activity.OnBackPressedCallback
import com.torvenor.torvenor_permissions.PermissionsActivity
import com.torvenor.kyc_ml.MlCameraActivity
import databinding.VideoFragmentBinding
import androidx.activity.result.ActivityResult
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.MirrorMode
import androidx.camera.core.Preview
import androidx.activity.result.contract.ActivityResultContracts
import app.facedetection.FaceDetectionAnalyzer
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import androidx.appcompat.app.AppCompatActivity
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.ui.BaseFragment
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import app.compat.BundleFactory
import resources.R
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import mlviewmodel.MlCameraViewModel
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent

/**
 * The layout id is passed to BaseFragment, but onCreateView inflates its own binding and returns
 * that root as the fragment's view.
 */
class FaceVideoFragment : BaseFragment(R.layout.video_fragment) {

    /**
     * True while a recording is taken to be active: the Start event and toggleRecording set it,
     * and the stop button and Finalize clear it. It picks whether toggleRecording starts or stops,
     * and which button the face callback hides or shows.
     */
    private var capturing = false

    /**
     * Null until the provider future completes in onCameraProviderReady; buildUseCases does
     * nothing while it is null.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * The three use cases are created together in buildUseCases and set to null by releaseCamera,
     * so they exist only between a build and a stop.
     */
    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Filled from the current action's pre-face messages in showDocumentInfo.
     */
    private var title: String? = null

    private var subtitle: String? = null

    /**
     * Assigned in onCreateView; any method that touches it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var videoFragmentBinding: VideoFragmentBinding

    /**
     * Front lens selector, set on each buildUseCases; bindUseCases returns without binding while
     * it is null.
     */
    private var cameraSelector: CameraSelector? = null

    private var backPressedCallback: OnBackPressedCallback? = null

    /**
     * Armed by the first stop tap and by the back key, and cleared by the 3-second timeout or by a
     * discarded Finalize. While it is true, a finalized clip is dropped instead of previewed.
     */
    private var stopConfirmPending = false
    /**
     * Read together with stopConfirmPending in onRecordingEvent; when true, a finalized clip is
     * discarded and the camera rebuilt.
     */
    private var retryPending = false
    private var faceFound = false

    /**
     * Replaced on every toggleRecording call; only its file name reaches the recording, as the
     * MediaStore display name.
     */
    private var outputFile: File? = null
    /**
     * Limit in seconds, checked on each chronometer tick; bindViews replaces the default of 10
     * with the action's videoLength when that is present.
     */
    private var maxDurationSeconds = 10

    /**
     * Recreated by initFaceProcessor on every buildUseCases, together with a new analyzer that
     * wraps it.
     */
    private lateinit var faceDetector: FaceDetector

    private var faceProcessor: FaceDetectionAnalyzer? = null

    /**
     * A single thread, so analysis frames are handled one at a time and in order; onDestroy shuts
     * it down.
     */
    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Assigned in onCreate by casting the host; a host that is not MlCameraActivity makes the cast
     * throw.
     */
    private lateinit var mActivity: AppCompatActivity

    /**
     * Taken from the activity's ViewModelProvider, so the state and the video URI stored here
     * outlive this fragment when it is replaced.
     */
    private lateinit var mlCameraWorkFlowViewModel: MlCameraViewModel

    /**
     * Handle from PendingRecording.start; stop() ends the take, and the outcome arrives later as a
     * Finalize event.
     */
    private var recording: Recording? = null

    /**
     * Registered in a property initializer, which runs before the fragment is created, as the
     * Activity Result API requires for registration.
     */
    private val permissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            onPermissionResult(it)
        }

    companion object

    /**
     * Continues only on RESULT_OK from the permissions screen by starting the camera provider; any
     * other result code ends the activity with the permissions-required error.
     */
    private fun onPermissionResult(
        activityResult: ActivityResult
    ) {
        if (activityResult.resultCode == Activity.RESULT_OK) {
            initCameraProvider()
        } else {
            // When permission is denied, the permissions extra from the result is passed on as
            // the bundle's permissions.
            finishWithResult(
                TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode,
                TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.message,
                TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode,
                activityResult.data?.getStringExtra("permissions")
            )
        }
    }

    /**
     * Swaps the short instruction text for the full text and shows an animated collapse arrow;
     * onCollapseInstructionsClick undoes every step.
     */
    private fun onExpandInstructionsClick(
        view: View
    ) {
        videoFragmentBinding.showMoreButton.visibility = View.GONE
        videoFragmentBinding.instructionImgUp.visibility = View.VISIBLE
        InstructionAnimator.animateExpand(videoFragmentBinding.instructionImgUp)
        videoFragmentBinding.instructionsText.visibility = View.GONE
        videoFragmentBinding.fullInstructionsText.visibility = View.VISIBLE
    }

    private fun onCollapseInstructionsClick(
        view: View
    ) {
        videoFragmentBinding.fullInstructionsText.visibility = View.GONE
        videoFragmentBinding.instructionImgUp.visibility = View.GONE
        InstructionAnimator.animateCollapse(videoFragmentBinding.instructionImgUp)
        videoFragmentBinding.instructionsText.visibility = View.VISIBLE
        videoFragmentBinding.showMoreButton.visibility = View.VISIBLE
    }

    private fun onRecordButtonClick(
        view: View
    ) {
        toggleRecording()
    }

    /**
     * Two-tap stop. The first tap shows a hint and arms a 3-second window, and a second tap inside
     * that window stops the take. For example, taps at 0 s and 2 s stop it, while a tap at 4 s
     * only arms the window again.
     */
    private fun onStopButtonClick(
        view: View
    ) {
        // Clearing capturing before stopRecording lets the back key's `!capturing` check and later
        // toggles treat the take as over.
        if (stopConfirmPending) {
            capturing = false
            stopRecording()
        } else {
            videoFragmentBinding.restartHintText.text = "Click again to restart recording"
            videoFragmentBinding.restartHintLayout.visibility = View.VISIBLE
            stopConfirmPending = true
            Handler(Looper.getMainLooper()).postDelayed({
                clearStopConfirm()
            }, 3000)
        }
    }

    private fun clearStopConfirm() {
        stopConfirmPending = false
        videoFragmentBinding.restartHintLayout.visibility = View.GONE
    }

    /**
     * Acts only on Start and Finalize; other event types, such as status updates, fall through
     * with no effect.
     */
    private fun onRecordingEvent(
        event: VideoRecordEvent
    ) {
        if (event is VideoRecordEvent.Start) {
            capturing = true
            // The stop button takes the place of the start button only once the recorder confirms
            // that it has started.
            videoFragmentBinding.stopRecordingButton.visibility = View.VISIBLE
            videoFragmentBinding.stopRecordingButton.isEnabled = true
            videoFragmentBinding.startRecordingButton.visibility = View.GONE
        } else if (event is VideoRecordEvent.Finalize) {
            capturing = false
            // On a successful finalize the camera is unbound first, so no use case stays bound
            // while the screen is rebuilt or replaced.
            if (!event.hasError()) {
                val uri = event.outputResults.outputUri
                cameraProvider?.unbind(preview, videoCapture)
                cameraProvider?.unbind(preview, imageAnalysis)
                // A stop confirmed on the second tap, or a back press, leaves stopConfirmPending
                // true while the recording finalizes. The clip is then dropped and the camera
                // rebuilt for a fresh take instead of opening the preview screen; the flag is
                // cleared so that the fresh take can be kept.
                if (stopConfirmPending || retryPending) {
                    clearStopConfirm()
                    buildUseCases()
                } else {
                    // The URI is stored before the transaction is committed, so it is already in
                    // the shared view model when the preview fragment is created.
                    mlCameraWorkFlowViewModel.setVideoUri(uri)
                    mActivity.supportFragmentManager.beginTransaction().replace(R.id.container, VideoPreviewFragment()).commit()
                }
            } else {
                // On a recorder error the handle is closed and dropped, and the activity finishes;
                // when the cause is null, the message becomes the text "null" through Kotlin's
                // Any?.toString().
                recording?.close()
                recording = null
                finishWithResult(
                    1002,
                    event.cause?.message.toString(),
                    1002,
                    ""
                )
                event.cause?.printStackTrace()
            }
        }
    }

    /**
     * Takes the title and subtitle from the current action and strips every parenthesis from the
     * subtitle, so "Hold still (5 seconds)" becomes "Hold still 5 seconds". A null action leaves
     * both views empty.
     */
    private fun showDocumentInfo() {
        val action = mlCameraWorkFlowViewModel.currentAction()
        subtitle = action?.preFaceMessage2
        title = action?.preFaceMessage1

        subtitle = subtitle?.replace("(", "")
        subtitle = subtitle?.replace(")", "")

        videoFragmentBinding.subtitleText.text = subtitle
        videoFragmentBinding.titleText.text = title
    }

    /**
     * Asks for camera and microphone access through a separate activity; the answer comes back in
     * onPermissionResult through permissionLauncher.
     */
    private fun requestPermissions() {
        val intent = Intent(requireActivity(), PermissionsActivity::class.java).apply {
            putExtra(
                "permissions", arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
                )
            )
        }
        permissionLauncher.launch(intent)
    }

    private fun updateOtpView() {
        val action = mlCameraWorkFlowViewModel.currentAction()
        // A null action, or a type other than the three listed, leaves the OTP views as they are.
        when (action?.type) {
            "otp_text" -> {
                videoFragmentBinding.otpTitleText.visibility = View.VISIBLE
                videoFragmentBinding.otpValueText.text = action?.otpText ?: ""
            }

            "otp_audio" -> {
                videoFragmentBinding.otpTitleText.visibility = View.VISIBLE
                videoFragmentBinding.otpValueText.text = action?.otpAudio ?: ""
            }

            "otp_none" -> {
                videoFragmentBinding.otpValueText.visibility = View.GONE
                videoFragmentBinding.otpLayout.visibility = View.GONE
                videoFragmentBinding.otpTitleText.visibility = View.GONE
            }
        }
    }

    /**
     * Rebuilds every use case from scratch: it removes the old preview, stops the old analyzer,
     * then creates the processor, the preview, a size-capped analysis stream and a video recorder
     * before binding them. It is a no-op until cameraProvider is set.
     */
    private fun buildUseCases() {
        cameraSelector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build()
        cameraProvider?.let { provider ->
            preview?.let { provider.unbind(it) }
            faceProcessor?.stop()
            initFaceProcessor()

            preview = Preview.Builder().build().also {
                it.setSurfaceProvider(videoFragmentBinding.previewView.surfaceProvider)
            }

            // Determine screen size and set max bounds for Analyzer using ResolutionStrategy
            val metrics = mActivity.resources.displayMetrics
            // Screen pixels are converted to dp to form the analysis size cap. For example, 1080 x
            // 2340 px at 420 dpi becomes 1080 / 2.625 = 411 by 2340 / 2.625 = 891, and the closest
            // lower supported size is used.
            val maxWidth = pixelsToDp(metrics.widthPixels, requireActivity())
            val maxHeight = pixelsToDp(metrics.heightPixels, requireActivity())

            // Calculate the maximum allowed width and height
            val maxSize = Size(maxWidth, maxHeight)

            // Set the ResolutionStrategy for the ImageAnalysis
            val resolutionSelector = ResolutionSelector.Builder()
                .setResolutionStrategy(
                    ResolutionStrategy(
                        maxSize,
                        ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER
                    )
                )
                .build()

            // RGBA frames are produced for the analyzer, which runs on cameraExecutor rather than
            // on the main thread.
            imageAnalysis = ImageAnalysis.Builder()
                .setResolutionSelector(resolutionSelector)
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                .build()
                .also { analysis ->
                    faceProcessor?.let { analysis.setAnalyzer(cameraExecutor, it) }
                }

            // The lowest quality keeps the recorded files small; the Recorder picks the lowest
            // size the camera supports.
            val recorder =
                Recorder.Builder().setQualitySelector(QualitySelector.from(Quality.LOWEST)).build()

            // The frame-rate range of 24 to 60 is a target; the camera may settle on any rate
            // within it.
            val videoCaptureBuilder = VideoCapture.Builder(recorder).setTargetFrameRate(
                Range(
                    24,
                    60
                )
            )

            // The lens is chosen when the use cases are bound, with cameraSelector.
            videoCapture = videoCaptureBuilder
                .setMirrorMode(MirrorMode.MIRROR_MODE_ON_FRONT_ONLY).build()

            bindUseCases()
        }
    }

    /**
     * unbindAll runs first, because bindToLifecycle adds to the bindings that already exist.
     * `cameraSelector ?: return` leaves the whole method before binding, and a binding failure is
     * only logged, which leaves the screen without a camera.
     */
    private fun bindUseCases() {
        try {
            cameraProvider?.unbindAll()
            cameraProvider?.bindToLifecycle(
                this,
                cameraSelector ?: return,
                preview,
                imageAnalysis,
                videoCapture
            )
        } catch (exc: Exception) {
            Log.e("FaceDetectionAcme", "Use case binding failed", exc)
        }
    }

    /**
     * Landmark detection is switched off, so the detector only finds faces. The analyzer gets the
     * overlay to draw on, both callbacks and the front-lens flag.
     */
    private fun initFaceProcessor() {
        val options = FaceDetectorOptions.Builder()
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
            .build()

        faceDetector = FaceDetection.getClient(options)

        faceProcessor = FaceDetectionAnalyzer(
            requireActivity(),
            videoFragmentBinding.mlCameraGraphicOverlay,
            faceDetector,
            ::onFacesDetected,
            ::onFaceCropped,
            CameraSelector.LENS_FACING_FRONT
        )
    }

    private fun onFaceCropped(crop: Bitmap) {
        // Handle cropped face if needed
    }

    /**
     * An empty result shows a toast, clears the overlay and hides whichever button fits the
     * current capturing state. A non-empty result clears the overlay and either switches the
     * layout on the first detection or shows that button again.
     */
    private fun onFacesDetected(faces: List<*>) {
        val overlay = videoFragmentBinding.mlCameraGraphicOverlay
        if (faces.isEmpty()) {
            showToast("No face found")
            (if (!capturing) videoFragmentBinding.startRecordingButton else videoFragmentBinding.stopRecordingButton).visibility =
                View.GONE
            overlay.clearGraphics()
        } else {
            overlay.clearGraphics()
            // faceFound is only set here and never reset, so the face-found layout change runs
            // once, on the first detection; later, the button hidden while no face was found
            // shows again.
            if (faces.isNotEmpty() && !faceFound) {
                faceFound = true
                videoFragmentBinding.titleText.visibility = View.GONE
                videoFragmentBinding.startRecordingButton.visibility = View.VISIBLE
                videoFragmentBinding.otpLayout.visibility = View.VISIBLE
                videoFragmentBinding.faceFoundLayout.visibility = View.VISIBLE
                videoFragmentBinding.preFaceLayout.visibility = View.GONE
                videoFragmentBinding.stopRecordingButton.visibility = View.GONE
                showUserInstructions()
            } else (if (!capturing) videoFragmentBinding.startRecordingButton else videoFragmentBinding.stopRecordingButton).visibility =
                View.VISIBLE
        }
    }

    /**
     * Runs only when subActionType is "USER_INSTRUCTION"; Kotlin's nullable equals returns false
     * for a null type, so nothing is shown then.
     */
    private fun showUserInstructions() {
        val action = mlCameraWorkFlowViewModel.currentAction()
        val subActionType = action?.subActionType
        val instructions = action?.instructions?.toList()

        if (subActionType.equals("USER_INSTRUCTION")) {
            videoFragmentBinding.instructionsText.visibility = View.VISIBLE

            if (instructions != null && instructions.isNotEmpty()) {
                // Each instruction gets a bullet line and the final newline is dropped: ["Face
                // camera", "Speak"] becomes "* Face camera\n* Speak".
                val formattedText = buildString {
                    instructions.forEach { instruction ->
                        append("* $instruction\n") // Prefix with a bullet point
                    }
                }.dropLast(1) // Remove the last newline character

                // Set text in both views
                videoFragmentBinding.fullInstructionsText.text = formattedText
                videoFragmentBinding.instructionsText.text = formattedText

                // Call showMoreInstructions after the layout has been set
                videoFragmentBinding.instructionsText.post {
                    showMoreInstructions() // Show more instructions if line count is greater than 3
                }
            }
        }
    }

    /**
     * Shows the expand button only when the short view wraps to more than three lines; otherwise
     * it stays hidden from bindViews.
     */
    private fun showMoreInstructions() {
        if (videoFragmentBinding.instructionsText.lineCount > 3) {
            videoFragmentBinding.showMoreButton.visibility = View.VISIBLE
        }
    }

    /**
     * Divides pixels by dpi/160; for example, 540 px at 320 dpi gives 540 / 2.0 = 270 dp.
     */
    private fun pixelsToDp(px: Int, context: Context?): Int {
        val density = context?.resources?.displayMetrics?.densityDpi ?: 0 // Get screen density
        return (px / (density.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt() // Convert to dp
    }

    /**
     * Starts a take when capturing is false and stops it otherwise, then flips capturing. A new
     * output file is created on both paths. Without microphone permission it returns early, before
     * the recording starts and before the flip.
     */
    private fun toggleRecording() {
        outputFile = createOutputFile()
        if (!capturing) {
            videoFragmentBinding.startRecordingButton.isEnabled = false
            videoFragmentBinding.startRecordingButton.alpha = 0.5f
            startTimer()
            val outputPath = outputFile?.path ?: ""
            val file = File(outputPath)
            val contentValues = ContentValues()
            // Only the temp file's name is used: the video itself goes to the external MediaStore
            // video collection, not to the cache file.
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            val mediaStoreOutputOptions =
                MediaStoreOutputOptions.Builder(
                    requireContext().contentResolver,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                )
                    .setContentValues(contentValues)
                    .build()
            val hasPermission =
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED

            if (!hasPermission) {
                return
            } else {
                // The safe-call chain starts nothing when videoCapture is null, but capturing is
                // still flipped afterwards.
                videoCapture?.output?.prepareRecording(
                    requireContext(),
                    mediaStoreOutputOptions
                )?.withAudioEnabled()?.let { pendingRecording ->
                    recording = pendingRecording.start(MainThreadExecutor()) {
                        onRecordingEvent(it)
                    }
                }
            }
        } else stopRecording()
        // After a start this sets capturing to true even before the Start event arrives; after a
        // stop it sets it to false.
        capturing = !capturing
    }

    /**
     * stop() only asks the recorder to finish, and the result arrives later as a Finalize event.
     * Meanwhile the use-case references are dropped, the timer is stopped and the start button is
     * restored. Exceptions are printed and swallowed.
     */
    private fun stopRecording() {
        try {
            recording?.stop()
            releaseCamera()
            stopTimer()
            videoFragmentBinding.startRecordingButton.isEnabled = true
            videoFragmentBinding.startRecordingButton.alpha = 1.0f
            videoFragmentBinding.startRecordingButton.visibility = View.VISIBLE
            videoFragmentBinding.stopRecordingButton.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The prefix follows the pattern yyyyMMdd_HHmmss plus "_", and createTempFile adds a unique
     * part and ".mp4". Only one directory level is created, and an IOException yields null.
     */
    private fun createOutputFile(): File? {
        return try {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
            File(
                mActivity.cacheDir.path + File.separator + "acme"
            ).let { dir ->
                if (!dir.exists()) {
                    dir.mkdir()
                }
                File.createTempFile(
                    timeStamp, ".mp4", dir
                )
            }
        } catch (e: IOException) {
            null
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The listener runs on the main executor, so buildUseCases touches the views on the UI thread.
     */
    private fun initCameraProvider() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener({
            onCameraProviderReady(cameraProviderFuture)
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    private fun onCameraProviderReady(
        future: ListenableFuture<ProcessCameraProvider>
    ) {
        // The listener fires only after the future completes, so get() does not wait; it throws if
        // getting the provider failed.
        cameraProvider = future.get()
        buildUseCases()
    }

    /**
     * The back callback is added with this fragment as its lifecycle owner, so it is removed when
     * the fragment is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = requireActivity() as MlCameraActivity

        // Back is always consumed because the callback stays enabled. It stops as the stop button
        // does (recording, timer and buttons) and sets stopConfirmPending so a recording in
        // progress is discarded on Finalize, and the screen finishes only when nothing is
        // capturing.
        val backListener = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                isEnabled = true
                stopRecording()
                stopConfirmPending = true
                if (!capturing) {
                    finishWithResult(1002, "User cancelled video capture", 1002, "")
                }
            }
        }

        backPressedCallback = backListener
        mActivity.onBackPressedDispatcher.addCallback(this, backListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The view model is fetched first because updateOtpView, bindViews and showDocumentInfo
        // all read its current action.
        mlCameraWorkFlowViewModel = ViewModelProvider(
            mActivity
        ).get(MlCameraViewModel::class.java)
        videoFragmentBinding = VideoFragmentBinding.inflate(inflater, container, false)
        // The permission screen is launched on every view creation, and the camera starts only
        // from its result.
        requestPermissions()
        updateOtpView()
        bindViews()
        showDocumentInfo()
        return videoFragmentBinding.root
    }

    /**
     * Sets the time limit and texts from the current action and resets every control to the
     * pre-face state: the title and pre-face layout are visible, and the buttons, OTP and
     * instructions stay hidden until a face is found.
     */
    private fun bindViews() {
        val action = mlCameraWorkFlowViewModel.currentAction()
        maxDurationSeconds = action?.videoLength ?: 10
        videoFragmentBinding.otpTitleText.text = action?.otp ?: ""
        videoFragmentBinding.descriptionText.text = action?.description ?: ""
        videoFragmentBinding.descriptionText.visibility = View.GONE
        videoFragmentBinding.titleText.visibility = View.VISIBLE
        videoFragmentBinding.preFaceLayout.visibility = View.VISIBLE
        videoFragmentBinding.otpLayout.visibility = View.GONE
        videoFragmentBinding.startRecordingButton.visibility = View.GONE
        videoFragmentBinding.stopRecordingButton.visibility = View.GONE
        videoFragmentBinding.restartHintLayout.visibility = View.GONE
        videoFragmentBinding.faceFoundLayout.visibility = View.GONE
        videoFragmentBinding.showMoreButton.visibility = View.GONE
        videoFragmentBinding.instructionImgUp.visibility = View.GONE
        videoFragmentBinding.instructionsText.visibility = View.GONE
        videoFragmentBinding.fullInstructionsText.visibility = View.GONE
        videoFragmentBinding.showMoreButton.setOnClickListener { onExpandInstructionsClick(it) }
        videoFragmentBinding.instructionImgUp.setOnClickListener { onCollapseInstructionsClick(it) }
        videoFragmentBinding.startRecordingButton.setOnClickListener { onRecordButtonClick(it) }
        videoFragmentBinding.stopRecordingButton.setOnClickListener { onStopButtonClick(it) }
    }

    /**
     * Stops the analyzer and drops the use-case references without unbinding them; the unbinding
     * happens in onRecordingEvent or in the next bindUseCases.
     */
    private fun releaseCamera() {
        faceProcessor?.stop()
        imageAnalysis = null
        preview = null
        videoCapture = null
    }

    /**
     * Starts counting from now and checks on each tick. With a limit of 10, the tick at 10 s
     * elapsed calls toggleRecording, which sees capturing true and stops the take.
     */
    private fun startTimer() {
        videoFragmentBinding.chronometer.visibility = View.VISIBLE
        videoFragmentBinding.maxDurationText.visibility = View.VISIBLE // Show text
        // The limit as mm:ss, e.g. 5 becomes "/00:05" and 90 becomes "/01:30".
        videoFragmentBinding.maxDurationText.text = "/" + MediaTime.formatDuration(maxDurationSeconds * 1000L)
        videoFragmentBinding.chronometer.base = SystemClock.elapsedRealtime()
        videoFragmentBinding.chronometer.start()
        videoFragmentBinding.chronometer.setOnChronometerTickListener { chronometer ->
            val timeElapsed =
                SystemClock.elapsedRealtime() - chronometer.base // Time elapsed since base
            val secondsElapsed = TimeUnit.MILLISECONDS.toSeconds(timeElapsed)

            // Stop recording once maxDurationSeconds is reached
            if (secondsElapsed >= maxDurationSeconds) {
                toggleRecording()
            }
        }
    }

    /**
     * Stopping the chronometer also stops further ticks, so the limit check cannot fire again.
     */
    private fun stopTimer() {
        videoFragmentBinding.chronometer.visibility = View.GONE
        videoFragmentBinding.maxDurationText.visibility = View.GONE
        videoFragmentBinding.chronometer.stop()
    }

    /**
     * Returns the outcome to the caller and finishes the activity. responseCode is used as the
     * activity result code. For the permissions-required code, failingUrl is stored under
     * "permissions" and "failing_url" is empty; for any other code, it is stored under
     * "failing_url".
     */
    private fun finishWithResult(
        responseCode: Int,
        message: String,
        errorCode: Int,
        failingUrl: String?
    ) {
        val resultIntent = Intent()
        resultIntent.putExtra(
            "module", ModuleType.KYC_ML.toString()
        )

        // The shared workflow state is reset before the activity finishes, for every outcome that
        // passes through here.
        mlCameraWorkFlowViewModel.resetState()

        val bundle = BundleFactory.toBundle(
            "document_id" to "",
            "message" to message,
            "last_state" to null,
            "screen_name" to null,
            "step" to null,
            "response_code" to responseCode,
            "permissions" to if (responseCode == TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode) failingUrl else null,
            "error_code" to errorCode,
            "failing_url" to if (responseCode == TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode) "" else failingUrl
        )

        resultIntent.putExtra(
            "bundle", bundle
        )

        mActivity.setResult(responseCode, resultIntent)
        mActivity.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets analysis tasks already queued finish but rejects new ones.
        cameraExecutor.shutdown()
    }
}
