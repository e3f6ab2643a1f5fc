/*
 * Records a short selfie video with CameraX and hands the file back to the screen that opened it;
 * face detection decides when recording may start. onCreateView loads the nav args and waits for
 * the camera provider from a view model. setupCamera then builds the preview and video use cases,
 * and startImageAnalysis adds the frame analyzer and binds all three. The first non-empty face
 * result delivered through FacePositionMonitor shows the record button, and a clean finalize
 * navigates to the preview screen. That screen's result comes back under "video_preview" and is
 * passed on as "camera_capture", as is a null uri on back or missing permissions; onPause tears
 * the camera down and sets restartPending so onResume rebuilds it.
 */
package com.camera.`in`.mycamera.mlkit.video

import android.Manifest
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.util.Range
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import animation.InstructionAnimator
import app.facecapture.CameraPrefs
import app.facecapture.FaceDetectorProcessor
import app.facecapture.ImageAnalyzer
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay
import facecapture.CameraProviderViewModel
import facecapture.MainThreadExecutor
import facecapture.MediaTime
import liveness.FacePositionMonitor
import support.CodedException
import `in`.torvenor.sdk.gateway.ui.BaseFragment
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import navargs.VideoCaptureFragmentArgs
import res.R
import util.CommonUtils

/**
 * Implements FacePositionMonitor.Listener so face results can move the screen from its waiting
 * state to its ready-to-record state.
 */
class TorvenorVideoFragment : BaseFragment(R.layout.fragment_video_capture),
    FacePositionMonitor.Listener {
    private companion object {
        const val LANDSCAPE_WIDTH = 426
        const val LANDSCAPE_HEIGHT = 240
        const val ONE_HOUR_MS = 3600000
        const val ONE_MINUTE_MS = 60000
        /**
         * How long, in ms, the stop button's confirmation prompt stays up; a second tap within
         * this window calls toggleRecording, while a tap after it just shows the prompt again.
         */
        const val RESTART_PROMPT_DELAY_MS = 3000L
    }

    private val args: VideoCaptureFragmentArgs by navArgs()
    private lateinit var activity: AppCompatActivity
    private lateinit var previewView: PreviewView
    private lateinit var cameraProvider: ProcessCameraProvider
    /**
     * Built by setupCamera and set to null by resetRecordingState, so the record button does
     * nothing between a stopped recording and the next setupCamera.
     */
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Handle of the running recording; stopRecordingAndReset stops it, which leads to the Finalize
     * event handled in toggleRecording.
     */
    private var activeRecording: Recording? = null
    private lateinit var chronometer: Chronometer
    private lateinit var recordButton: ImageView
    private lateinit var stopButton: ImageView
    private lateinit var poweredByText: TextView
    private lateinit var otpTitleText: TextView
    private lateinit var instructionText: TextView
    private lateinit var buttonMsgView: TextView
    private lateinit var callOtpView: TextView
    private lateinit var instructionImg: ImageView
    private lateinit var instructionImgUp: ImageView
    private lateinit var userInstructionText: TextView
    private lateinit var userInstructionMoreText: TextView
    private lateinit var chronometerTotalText: TextView
    private lateinit var smallInstructionText: TextView
    private lateinit var graphicOverlay: TorvenorGraphicOverlay
    private lateinit var toastLayout: RelativeLayout
    private lateinit var toastText: TextView
    private lateinit var otpLayout: LinearLayout
    private lateinit var errorLayout: LinearLayout
    /**
     * Lens from the nav args; -1 is only held until loadConfig runs, before setupCamera builds the
     * selector from it.
     */
    private var lensFacing: Int = -1
    /**
     * Recording limit in seconds; the chronometer tick stops the recording once the elapsed whole
     * seconds reach it.
     */
    private var timeLimit = 10
    private var otpTextMsg: String? = null
    private var otpAudioMsg: String? = null
    private var buttonMsg: String? = null
    private var smallInstruction: String? = null
    private val permissions =
        arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    private lateinit var backCallback: OnBackPressedCallback
    /**
     * True while the stop confirmation prompt is shown, which is also the window in which a second
     * stop tap counts.
     */
    private var toastShowing = false
    private var preview: Preview? = null
    private var cameraSelector: CameraSelector? = null
    private lateinit var outputFile: File
    /**
     * Flipped by each toggleRecording call and cleared by onPause; it decides whether the next
     * toggle starts or stops a recording.
     */
    private var recording = false
    /**
     * Set by onPause and consumed by onResume to rebuild the camera; while it is set, a failed
     * Finalize does not close the screen.
     */
    private var restartPending = false
    private var imageAnalysis: ImageAnalysis? = null
    private var imageProcessor: ImageAnalyzer? = null
    private var modelName: String? = null
    private val classificationMode = FaceDetectorOptions.CLASSIFICATION_MODE_NONE
    private var instruction: String? = null
    /**
     * Makes the analyzer give the overlay the frame size only on the first frame after each
     * startImageAnalysis.
     */
    private var overlaySizePending = false
    private var otpTitle: String? = null
    /**
     * Guards the one-time switch to the ready state in onFacesDetected; onPause clears it so the
     * first face after a resume switches the screen again.
     */
    private var faceDetected = false
    private var otpMode: String? = null
    private var userInstructionLines: List<String>? = null
    private var instructionType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Disabling the callback first keeps it from catching back presses again while
                    // the screen is being popped.
                    isEnabled = false
                    // A null fileUri tells the listener of "camera_capture" that no video was
                    // captured.
                    setFragmentResult("camera_capture", bundleOf("fileUri" to null))
                    findNavController().popBackStack()
                }
            }
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
        // The preview screen's answer is passed up under "camera_capture" and this screen is
        // popped as well, so the caller gets the uri and the retake flag in one result.
        setFragmentResultListener("video_preview") { _, bundle ->
            val retake = bundle.getBoolean("retake")
            val uri: Uri? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable("fileUri", Uri::class.java)
                } else {
                    @Suppress("DEPRECATION") bundle.getParcelable("fileUri")
                }
            setFragmentResult("camera_capture", bundleOf("fileUri" to uri, "retake" to retake))
            findNavController().popBackStack()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        activity = getActivity() as AppCompatActivity
        val root = getPersistentView(inflater, container, R.layout.fragment_video_capture)
        // loadConfig must run before bindViews, which reads otpTitle, instruction, otpMode and the
        // message fields that loadConfig fills.
        if (CommonUtils.hasPermissions(activity, permissions)) {
            loadConfig()
            root?.let { bindViews(it) }
            // The camera is started only once the view model delivers the provider, in
            // onProviderReady.
            initViewModel()
            return root
        } else {
            // Nothing can be recorded without the permissions, so the screen closes as on back,
            // with a null fileUri.
            backCallback.handleOnBackPressed()
            return root
        }
    }

    override fun onPause() {
        super.onPause()
        // Only a camera that setupCamera built and that still has a preview is torn down; after a
        // stopped recording both are null and nothing happens here.
        videoCapture?.let { vc ->
            if (preview != null) {
                // Unbinds the use cases so the camera is released while paused, and puts the UI
                // back into the waiting state shown before a face is found.
                cameraProvider.unbind(preview, vc)
                cameraProvider.unbind(preview, imageAnalysis)
                recording = false
                // onResume reads this to rebuild the use cases, and the Finalize handler reads it
                // to skip the error exit for this cut-off recording.
                restartPending = true
                faceDetected = false
                buttonMsgView.visibility = View.VISIBLE
                errorLayout.visibility = View.VISIBLE
                recordButton.visibility = View.GONE
                otpLayout.visibility = View.GONE
                stopButton.visibility = View.GONE
                poweredByText.visibility = View.GONE
                // Stops any running recording and clears the use case fields, so onResume starts
                // from fresh instances.
                stopRecordingAndReset(vc)
                stopChronometer()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds only after an onPause that tore the camera down; the first start comes from
        // onProviderReady.
        if (restartPending) {
            restartPending = false
            setupCamera()
            startImageAnalysis()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onFacesDetected(detectedFaces: List<Face>) {
        // Acts only on the first non-empty result after creation or onPause; later results change
        // nothing until faceDetected is cleared.
        if (detectedFaces.size > 0 && !faceDetected) {
            faceDetected = true
            buttonMsgView.visibility = View.GONE
            recordButton.visibility = View.VISIBLE
            otpLayout.visibility = View.VISIBLE
            poweredByText.visibility = View.VISIBLE
            errorLayout.visibility = View.GONE
            stopButton.visibility = View.GONE
            showUserInstructions()
        }
    }

    /**
     * Position resets are ignored, so the screen stays in its ready state.
     */
    override fun onFacePositionReset() {}

    private fun showUserInstructions() {
        // Instruction lines are shown only when the nav arg type is exactly USER_INSTRUCTION.
        val type = instructionType
        if (type != null &&
            !type.isEmpty() &&
            type.equals("USER_INSTRUCTION")
        ) {
            userInstructionText.visibility = View.VISIBLE
            val lines = userInstructionLines
            // With no lines, the instruction view is made visible but gets no new text.
            if (lines != null && lines.size > 0) {
                // Each line becomes a bullet. For example, ["Look up", "Smile"] gives "* Look
                // up\n* Smile" once setLength cuts the trailing newline.
                val sb = StringBuilder()
                for (line in lines) {
                    sb.append("* $line" + "\n")
                }
                sb.setLength(sb.length - 1)
                userInstructionMoreText.text = sb
                userInstructionText.text = sb
                // Posted so that lineCount is read after the new text has been laid out; before
                // layout it can still be 0.
                userInstructionText.post { showInstructionImageIfLong() }
            }
        }
    }

    private fun startImageAnalysis() {
        if (cameraProvider == null) {
            return
        }
        // Any earlier analysis use case and processor are released first, because this method runs
        // again from onResume.
        val ia = imageAnalysis
        if (ia != null) {
            cameraProvider.unbind(ia)
        }
        imageProcessor?.stop()
        try {
            // Only "Face_Detection" yields a processor; any other name is logged and the method
            // returns before bindCameraUseCases, so nothing gets bound.
            when (modelName) {
                "Face_Detection" -> {
                    imageProcessor =
                        FaceDetectorProcessor(
                            activity,
                            CameraPrefs.buildDetectorOptions(activity, classificationMode),
                        )
                }
                else -> throw IllegalStateException("Invalid model name")
            }
        } catch (e: Exception) {
            Log.e("VideoKyc", "Can not create image processor: $modelName", e)
            return
        }
        val builder = ImageAnalysis.Builder()
        // Without a preferred size from CameraPrefs, CameraX chooses the analysis resolution.
        val targetRes = CameraPrefs.getTargetAnalysisSize(this.activity)
        if (targetRes != null) {
            builder.setTargetResolution(targetRes)
        }
        val analysis = builder.build()
        imageAnalysis = analysis
        overlaySizePending = true
        // Frames are analyzed on the main executor, so the processor and the overlay are called on
        // the main thread.
        analysis.setAnalyzer(ContextCompat.getMainExecutor(this.activity)) { image ->
            if (overlaySizePending) {
                val isFront = lensFacing == CameraSelector.LENS_FACING_FRONT
                val rotationDegrees = image.imageInfo.rotationDegrees
                val width: Int
                val height: Int
                // The overlay needs the frame size as displayed, so at 90 or 270 degrees the sides
                // swap; for example, a 640x480 frame rotated 90 gives 480x640.
                if (rotationDegrees == 0 || rotationDegrees == 180) {
                    width = image.width
                    height = image.height
                } else {
                    width = image.height
                    height = image.width
                }
                graphicOverlay.setImageSourceInfo(width, height, isFront)
                overlaySizePending = false
            }
            try {
                imageProcessor!!.processImageProxy(image, graphicOverlay)
            } catch (e: CodedException) {
                // No listener is ever assigned, so a processing error is only logged.
                Log.e("VideoKyc", "Frame processing failed", e)
            }
        }
        // Binding happens here, not in setupCamera, so preview, video capture and analysis are
        // bound together in one call.
        bindCameraUseCases()
    }

    private fun initViewModel() {
        val application = activity.application
        val factory =
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        // The view model, scoped to this fragment, supplies the camera provider through LiveData.
        val cameraProviderViewModel =
            ViewModelProvider(this, factory).get(CameraProviderViewModel::class.java)
        // Observed with the activity as the owner, so delivery follows the activity's lifecycle
        // rather than the fragment view's.
        cameraProviderViewModel
            .getProviderLiveData()
            .observe(
                activity,
                Observer<ProcessCameraProvider> { provider ->
                    onProviderReady(provider)
                },
            )
    }

    private fun onProviderReady(provider: ProcessCameraProvider) {
        // setupCamera must run before startImageAnalysis, which binds the preview and video
        // capture that setupCamera created.
        cameraProvider = provider
        setupCamera()
        startImageAnalysis()
    }

    private fun bindViews(view: View) {
        previewView = view.findViewById<PreviewView>(R.id.viewFinder)!!
        chronometer = view.findViewById<Chronometer>(R.id.chronometer)!!
        chronometerTotalText = view.findViewById<TextView>(R.id.txt_chronometer_total)!!
        recordButton = view.findViewById<ImageView>(R.id.fabRecordVideo)!!
        stopButton = view.findViewById<ImageView>(R.id.fabstopVideo)!!
        poweredByText = view.findViewById<TextView>(R.id.txt_powered_torvenor)!!
        otpTitleText = view.findViewById<TextView>(R.id.txt_otp_torvenor)!!
        instructionText = view.findViewById<TextView>(R.id.txt_instruction)!!
        buttonMsgView = view.findViewById<TextView>(R.id.txt_button_msg)!!
        callOtpView = view.findViewById<TextView>(R.id.txt_call_otp)!!
        instructionImg = view.findViewById<ImageView>(R.id.torvenor_instruction_img)!!
        instructionImgUp = view.findViewById<ImageView>(R.id.torvenor_instruction_img_up)!!
        userInstructionText = view.findViewById<TextView>(R.id.torvenor_txt_user_instruction)!!
        userInstructionMoreText = view.findViewById<TextView>(R.id.torvenor_txt_user_instruction_more)!!
        smallInstructionText = view.findViewById<TextView>(R.id.torvenor_txt_small_instruction)!!
        graphicOverlay = view.findViewById<TorvenorGraphicOverlay>(R.id.graphic_overlay_video)!!
        toastLayout = view.findViewById<RelativeLayout>(R.id.torvenor_toast_layout)!!
        toastText = view.findViewById<TextView>(R.id.torvenor_txt_toast)!!
        otpLayout = view.findViewById<LinearLayout>(R.id.torvenor_lnr_otp)!!
        errorLayout = view.findViewById<LinearLayout>(R.id.torvenor_lnr_error)!!
        // Texts come from the fields that loadConfig filled from the nav args.
        otpTitleText.text = otpTitle
        instructionText.text = instruction
        instructionText.visibility = View.GONE
        // The screen starts in the waiting state: only the button message and the error layout are
        // visible until a face is found.
        buttonMsgView.visibility = View.VISIBLE
        errorLayout.visibility = View.VISIBLE
        otpLayout.visibility = View.GONE
        recordButton.visibility = View.GONE
        stopButton.visibility = View.GONE
        toastLayout.visibility = View.GONE
        poweredByText.visibility = View.GONE
        instructionImg.visibility = View.GONE
        instructionImgUp.visibility = View.GONE
        userInstructionText.visibility = View.GONE
        userInstructionMoreText.visibility = View.GONE
        // Registers with the shared notifier so face results arrive through onFacesDetected and
        // onFacePositionReset.
        FacePositionMonitor.getInstance().setListener(this)
        // Runs after the visibility defaults above, so the OTP mode can override them.
        updateOtpVisibility()
        bindClickListeners()
        formatInstructionTexts()
    }

    private fun bindClickListeners() {
        instructionImg.setOnClickListener { v -> showMoreInstructions(v) }
        instructionImgUp.setOnClickListener { v -> hideMoreInstructions(v) }
        recordButton.setOnClickListener { v -> onRecordButtonClick(v) }
        stopButton.setOnClickListener { v -> onStopButtonClick(v) }
    }

    private fun formatInstructionTexts() {
        // Parentheses are stripped; for example, "(Keep still)" is shown as "Keep still".
        smallInstruction = smallInstruction?.replace("(", "")
        smallInstruction = smallInstruction?.replace(")", "")
        smallInstructionText.text = smallInstruction
        buttonMsgView.text = buttonMsg
    }

    private fun updateOtpVisibility() {
        // Any mode other than these three leaves the defaults set in bindViews.
        when (otpMode) {
            "otp_audio" -> {
                otpTitleText.visibility = View.VISIBLE
                callOtpView.text = otpAudioMsg
            }
            "otp_text" -> {
                otpTitleText.visibility = View.VISIBLE
                callOtpView.text = otpTextMsg
            }
            "otp_none" -> {
                callOtpView.visibility = View.GONE
                otpLayout.visibility = View.GONE
                otpTitleText.visibility = View.GONE
            }
        }
    }

    private fun onRecordButtonClick(v: View?) {
        // Does nothing while videoCapture is null, which is the case before setupCamera and after
        // a recording has been stopped.
        videoCapture?.let { toggleRecording(it) }
    }

    private fun onStopButtonClick(v: View?) {
        // Two taps are needed. The first shows the prompt and opens a RESTART_PROMPT_DELAY_MS
        // window, and a second tap inside it calls toggleRecording, which stops the recording
        // because recording is true.
        if (toastShowing) {
            toggleRecording(requireNotNull(videoCapture))
        } else {
            toastText.text = "Click again to restart recording"
            toastLayout.visibility = View.VISIBLE
            toastShowing = true
            // The hide runs on the main looper after the delay even when the second tap already
            // came, and it closes the window.
            Handler(Looper.getMainLooper()).postDelayed({ hideToast() }, RESTART_PROMPT_DELAY_MS)
        }
    }

    private fun hideToast() {
        toastShowing = false
        toastLayout.visibility = View.GONE
    }

    /**
     * Swaps the short instruction text for the full copy and instructionImg for instructionImgUp;
     * hideMoreInstructions reverses both swaps.
     */
    private fun showMoreInstructions(v: View?) {
        instructionImg.visibility = View.GONE
        instructionImgUp.visibility = View.VISIBLE
        InstructionAnimator.animateExpand(instructionImgUp)
        userInstructionText.visibility = View.GONE
        userInstructionMoreText.visibility = View.VISIBLE
    }

    private fun hideMoreInstructions(v: View?) {
        userInstructionMoreText.visibility = View.GONE
        instructionImgUp.visibility = View.GONE
        InstructionAnimator.animateCollapse(instructionImgUp)
        userInstructionText.visibility = View.VISIBLE
        instructionImg.visibility = View.VISIBLE
    }

    private fun showInstructionImageIfLong() {
        // The expand image is offered only when the text wraps to more than three lines.
        if (userInstructionText.lineCount > 3) {
            instructionImg.visibility = View.VISIBLE
        }
    }

    @SuppressLint("RestrictedApi")
    private fun setupCamera() {
        // The selector is rebuilt from lensFacing each time, and bindCameraUseCases requires it to
        // be non-null.
        cameraSelector =
            CameraSelector.Builder().requireLensFacing(lensFacing).build()
        if (cameraProvider == null) {
            return
        }
        // An earlier preview is unbound before a new one replaces it.
        if (preview != null) {
            cameraProvider.unbind(preview)
        }
        preview = Preview.Builder().build()
        preview!!.setSurfaceProvider(previewView.surfaceProvider)
        // A 4:3 aspect ratio, the lowest quality and 24 fps keep the clip small.
        val recorder = Recorder.Builder().setAspectRatio(AspectRatio.RATIO_4_3)
            .setQualitySelector(QualitySelector.from(Quality.LOWEST)).build()
        val vc = VideoCapture.Builder(recorder)
        // A fixed 24-24 range asks for a constant frame rate.
        vc.setTargetFrameRate(Range(24, 24))

        // Target rotation is set only when the view is attached to a display; otherwise the
        // default is kept.
        previewView.display?.rotation?.let { vc.setTargetRotation(it) }
        videoCapture = vc.build()
    }

    private fun bindCameraUseCases() {
        try {
            // Binding to the view lifecycle means CameraX also closes the camera when the view is
            // destroyed.
            cameraProvider.bindToLifecycle(
                viewLifecycleOwner,
                requireNotNull(cameraSelector),
                preview,
                videoCapture,
                imageAnalysis,
            )
        } catch (e: Exception) {
            // A binding failure is only shown as a toast with the exception message.
            Toast.makeText(requireContext(), e.message, Toast.LENGTH_LONG).show()
        }
    }

    @SuppressLint("MissingPermission", "RestrictedApi")
    private fun toggleRecording(videoCapture: VideoCapture<Recorder>) {
        if (!recording) {
            // A new file is created for each recording; requireNotNull throws if creation fails.
            setOutputFile(requireNotNull(createVideoFile()))

            /**
             * While recording, the record button is disabled; recording is stopped
             * by pressing the stop button twice.
             * */
            recordButton.isEnabled = false
            recordButton.alpha = 0.5f
            stopButton.visibility = View.VISIBLE
            // The recording writes to the file just created, so each take has its own file.
            val file = File(outputFile.path)
            val outputFileOptions =
                FileOutputOptions.Builder(file).build()
            // The chronometer starts with the recording so that its tick can end the recording at
            // timeLimit.
            startChronometer()

            // Audio is included, which needs the RECORD_AUDIO permission checked in onCreateView;
            // recording events arrive on MainThreadExecutor.
            activeRecording = videoCapture.output.prepareRecording(requireContext(), outputFileOptions)
                .withAudioEnabled()
                .start(MainThreadExecutor()) { event ->
                    if (event is VideoRecordEvent.Finalize && !event.hasError()) {
                        // A clean Finalize opens the preview screen with the file uri, the OTP
                        // title and the mode; that screen's answer returns through the
                        // "video_preview" listener.
                        val action =
                            TorvenorVideoFragmentDirections.actionVideoCaptureFragmentToVideoPreviewFragment(
                                event.outputResults.outputUri,
                                otpTitle,
                                otpMode,
                            )
                        findNavController().navigate(action)
                    } else if (event is VideoRecordEvent.Finalize && !restartPending) {
                        // A failed recording is shown, then ends the screen as back does; one cut
                        // off by onPause is left to the camera that onResume rebuilds.
                        Toast.makeText(requireContext(), event.cause?.message, Toast.LENGTH_LONG).show()
                        backCallback.handleOnBackPressed()
                    }
                }
        } else {
            stopRecordingAndReset(videoCapture)
        }
        // Flipped after both branches, so a start sets it to true and a stop sets it to false.
        recording = !recording
    }

    private fun stopRecordingAndReset(videoCapture: VideoCapture<Recorder>) {
        try {
            // Stopping leads to the Finalize event handled in toggleRecording; the use case fields
            // are cleared right after, so a later recording needs setupCamera again.
            activeRecording?.stop()
            resetRecordingState()
            stopChronometer()
            recordButton.isEnabled = true
            recordButton.alpha = 1.0f
        } catch (e: Exception) {
            // Any failure is printed, and the steps after it in the try block are skipped.
            e.printStackTrace()
        }
    }

    private fun resetRecordingState() {
        imageProcessor?.stop()
        // Only the fields are cleared here; this method does not unbind the use cases.
        imageAnalysis = null
        preview = null
        videoCapture = null
    }

    private fun createVideoFile(): File? {
        try {
            // The prefix is the current time as yyyyMMdd_HHmmss plus an underscore; createTempFile
            // appends a generated part and .mp4, so names stay unique within the same second.
            val name = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
            val videoDir =
                File(this.activity.cacheDir.path + File.separator + "torvenor")
            // mkdir creates only the last directory, which is enough because the cache directory
            // already exists.
            if (!videoDir.exists()) videoDir.mkdir()
            return File.createTempFile(name, ".mp4", videoDir)
        } catch (e: IOException) {
        }
        // On an IOException the method returns null, which requireNotNull in toggleRecording turns
        // into an exception.
        return null
    }

    private fun setOutputFile(file: File) {
        outputFile = file
    }

    private fun startChronometer() {
        chronometer.visibility = View.VISIBLE
        chronometerTotalText.visibility = View.VISIBLE
        // The limit as mm:ss, e.g. 5 shows "/00:05" and 90 shows "/01:30".
        chronometerTotalText.text = "/" + MediaTime.formatDuration(timeLimit * 1000L)
        // The base is set to now, so the elapsed time read in the tick counts from the start of
        // this recording.
        chronometer.base = SystemClock.elapsedRealtime()
        chronometer.start()
        chronometer.onChronometerTickListener =
            Chronometer.OnChronometerTickListener { timer ->
                val time = SystemClock.elapsedRealtime() - timer.base
                val h = (time / ONE_HOUR_MS).toInt()
                val m = (time - h * ONE_HOUR_MS).toInt() / ONE_MINUTE_MS
                // Stops the recording once the time limit is reached.
                if (TimeUnit.MILLISECONDS.toSeconds(time) >= timeLimit) {
                    // With a timeLimit of 10, the first tick at or after 10000 ms elapsed stops
                    // the recording, and stopChronometer then ends further ticks.
                    toggleRecording(
                        requireNotNull(videoCapture),
                    )
                }
            }
    }

    private fun stopChronometer() {
        chronometer.visibility = View.GONE
        chronometerTotalText.visibility = View.GONE
        // Hides and stops the display; the tick listener stays set but gets no ticks while the
        // chronometer is stopped.
        chronometer.stop()
    }

    private fun loadConfig() {
        // Copies the nav args into fields; the rest of the screen reads these fields, not args.
        lensFacing = args.lensFacing
        modelName = args.modelName
        instruction = args.instruction
        otpTitle = args.otpTitle
        otpMode = args.otpMode
        instructionType = args.instructionType
        otpTextMsg = args.otpTextMsg
        otpAudioMsg = args.otpAudioMsg
        buttonMsg = args.buttonMsg
        smallInstruction = args.smallInstruction
        timeLimit = args.timeLimit
        // The instruction array becomes a list, or stays null when the arg is absent.
        userInstructionLines = args.userInstructions?.toList()
    }
}
