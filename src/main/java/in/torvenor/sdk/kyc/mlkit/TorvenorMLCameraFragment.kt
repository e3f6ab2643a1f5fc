/*
 * Captures a selfie, optionally gated by randomly drawn face-liveness challenges, or a document
 * side, shows it for confirmation, optionally crops it, and returns its Uri as the
 * "camera_capture" fragment result (null on back or setup failure) before popping the back stack.
 * onCreateView copies navigation arguments into fields, builds a CameraController once the camera
 * provider arrives, and binds views. Face results reach onFacesDetected, which checks one pending
 * challenge per frame and may capture automatically; saved photos reach onPhotoSaved, which
 * restarts capture or shows the preview. Boolean fields carry state between these callbacks, and
 * no face counts as inside the frame until onShapeBoundsChanged has run.
 */
package `in`.torvenor.sdk.kyc.mlkit

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.mlkit.vision.face.Face

import `in`.torvenor.sdk.gateway.viewmodel.TorvenorViewModel
import `in`.torvenor.sdk.kyc.R
import `in`.torvenor.sdk.kyc.cropper.CropImage
import `in`.torvenor.sdk.kyc.cropper.CropImageView

import app.facecapture.CameraController
import com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay
import facecapture.CameraProviderViewModel
import app.facecapture.TorvenorMLCameraFragmentArgs
import feedback.FeedbackUtils
import liveness.FacePositionMonitor
import overlay.FrameOverlayView

import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * Implements four callback interfaces so the camera controller, the face position monitor, the
 * preview's layout pass and the frame overlay all report into this one object; the overrides
 * further down are those callbacks.
 */
class TorvenorMLCameraFragment : Fragment(), FacePositionMonitor.Listener, CameraController.CameraListener,
    ViewTreeObserver.OnGlobalLayoutListener, FrameOverlayView.OnBoundsListener {

    private lateinit var descriptionView: TextView

    private lateinit var progressDirection: ProgressBar
    private lateinit var activity: AppCompatActivity
    private lateinit var cameraProvider: ProcessCameraProvider
    private lateinit var previewView: PreviewView
    private lateinit var imageUri: Uri
    private lateinit var captureTextView: TextView
    /**
     * Stays -1 until basicUISetup copies cameraSide from the navigation arguments; it goes
     * unchanged to the controller builder as the lens facing.
     */
    private var cameraLens: Int = -1
    private lateinit var btnRetake: MaterialButton
    private lateinit var btnUseThis: MaterialButton
    private lateinit var frameOverlay: FrameOverlayView
    private var cameraController: CameraController? = null
    private lateinit var captureButton: FloatingActionButton
    private lateinit var retakeLayout: LinearLayout
    private lateinit var directionLayout: LinearLayout
    private lateinit var closeScreen: ImageView
    private lateinit var graphicOverlay: TorvenorGraphicOverlay
    private lateinit var messageView: TextView
    private lateinit var captureInstructionMsg: String
    private lateinit var errorLayout: LinearLayout
    private lateinit var errorTitleView: TextView
    private lateinit var errorSubtitleView: TextView
    private var faceDetectionEnabled = false
    private var livenessCount = 0
    /**
     * These five flags read true while their challenge is still pending: checkLivenessChallenge
     * sets one false when the matching head pose or smile is seen, and resetLivenessChecks sets
     * all back to true.
     */
    private var lookRightDetected = true
    private var lookLeftDetected = true
    private var smileDetected = true
    private var lookUpDetected = true
    private var lookDownDetected = true
    private lateinit var directionIcon: ImageView
    private lateinit var directionLeftIcon: ImageView
    private var actualDescription: String? = null
    private lateinit var previewImage: ImageView
    private var messageErrorOne: String? = null
    private var messageErrorTwo: String? = null
    /**
     * True only between an auto-capture and its photo being saved.
     */
    private var autoCapturePending = false
    /**
     * Opposite sense to the flags above: false means the blink is still pending.
     * resetLivenessChecks does not touch it, so a blink seen once stays counted for this fragment
     * instance.
     */
    private var isEyeClosed = false
    private val allLivenessList = ArrayList<LivenessType>()

    /**
     * Challenges chosen for this run. It is filled only in selfie mode; otherwise it stays empty
     * and onFacesDetected skips every challenge branch.
     */
    private var livenessFinal = ArrayList<LivenessType>()

    private lateinit var faceBoundingBox: Rect
    /**
     * lateinit and set only by onShapeBoundsChanged, so reading it before the overlay reports its
     * bounds throws UninitializedPropertyAccessException.
     */
    private lateinit var shapeBoundingBox: RectF

    /**
     * True while the overlay is off screen for the photo preview; onResume and retakeCapture then
     * call onGlobalLayout to add it back, which clears the flag. Adding it while still attached
     * would throw, as a view has one parent.
     */
    private var frameLayoutCreated = false
    /**
     * Copied from isSelfie: true selects the selfie flow, false the document flow with cropping
     * and front or back labels.
     */
    private var verifyLiveness: Boolean = false

    /**
     * Starts equal to faceDetectionEnabled. While true, onFacesDetected runs the final UNKNOWN
     * step once the chosen challenges are done and onUseThisClicked ignores selfie taps;
     * captureImage clears it, so the automatic capture happens once.
     */
    private var unknownNeeded = false
    /**
     * Set by startCrop; while set, onPause and onResume leave the camera and capture UI alone.
     */
    private var isCropping = false

    private val faceConfig: TorvenorMLCameraFragmentArgs by navArgs()
    val torvenorViewModel: TorvenorViewModel by activityViewModels()
    private var pendingRequestCode = -1
    private var mLastMessage: String = ""

    /**
     * Registered while the fragment is constructed, as the Activity Result API requires; the crop
     * result is passed on with the request code that startCrop saved.
     */
    private val cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleCropResult(pendingRequestCode, result.resultCode, result.data)
        pendingRequestCode = -1
    }

    private var backCallback: OnBackPressedCallback? = null

    private var roundCrop = false

    /**
     * Crop settings read by startCrop; a selfie keeps these defaults.
     */
    private var cropAspectX = 1.0f
    private var cropAspectY = 1.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sends a null fileUri under "camera_capture" so the caller can tell cancellation from a
        // capture, then pops this screen. Error paths call handleOnBackPressed directly to leave
        // the same way.
        backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                isEnabled = false
                this@TorvenorMLCameraFragment.setFragmentResult(
                    "camera_capture",
                    bundleOf(
                        "fileUri" to null
                    )
                )
                this@TorvenorMLCameraFragment.findNavController().popBackStack()
            }
        }

        requireActivity().onBackPressedDispatcher
            .addCallback(this, backCallback!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity = getActivity() as AppCompatActivity
        val view = inflater.inflate(R.layout.fragment_torvenor_ml_camera, container, false)
        // basicUISetup must run before bindingComponents, which reads the fields it sets. The
        // provider observer can be registered before the views exist because LiveData delivers
        // only once the view lifecycle is started, after onCreateView returns.
        basicUISetup()
        requiredViewModelSetup()
        bindingComponents(view)
        return view
    }


    override fun onDestroy() {
        super.onDestroy()
        cameraController?.stopImageAnalyzer()
    }

    /**
     * First run by the layout listener added in bindingComponents once the preview has real
     * dimensions; it removes itself, and later calls are direct, to put the overlay back after a
     * preview. The preview is pinned to its measured size and the overlay added as a sibling with
     * the same params, so both cover one area.
     */
    override fun onGlobalLayout() {
        frameLayoutCreated = false
        previewView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val params = previewView.layoutParams
        params.width = previewView.width
        params.height = previewView.height
        previewView.layoutParams = params
        val relativeLayout = previewView.parent as RelativeLayout
        relativeLayout.addView(frameOverlay, previewView.layoutParams)

        // Radius is half the shorter side: for a 1080 by 1920 preview, 1080 * 100 / 2 / 100 = 540.
        val percentage = 100
        val radius =
            Math.min(previewView.width, previewView.height) * percentage / 2 / 100
        frameOverlay.setRadius(radius)
        frameOverlay.setMaskColor(0x77000000)
        frameOverlay.setDrawRectangle(verifyLiveness)
        // Blue frame only for a selfie without face detection; otherwise it starts white, and in
        // face-detection mode updateCaptureAvailability recolours it per frame.
        val frameColor = if (verifyLiveness && !detectFace)
            Color.parseColor("#0060AB")
        else
            Color.WHITE
        frameOverlay.setFrameColor(frameColor)
        frameOverlay.drawFrame()
    }


    override fun onPause() {
        // Leaving the screen stops analysis and puts every look and smile challenge back to
        // pending, so they must be done again after returning.
        super.onPause()
        if (cameraController != null) {
            cameraController!!.stopImageAnalyzer()
            resetLivenessChecks()
            if (!isCropping) updateCaptureAvailability(null)
        }
    }

    /**
     * Unless the cropper is on top, returning restarts the camera and resets the UI to capture
     * state, dropping any preview that was showing. Any exception is shown as a toast and the
     * screen closes with a null result.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (!isCropping) {
                if (frameLayoutCreated) {
                    onGlobalLayout()
                }
                if (cameraController != null) {
                    cameraController!!.startCamera()
                    previewAfterCapture()
                }
            }
        } catch (e: Exception) {
            Toast.makeText(
                requireContext(),
                e.message ?: "Something went wrong",
                Toast.LENGTH_SHORT
            ).show()
            backCallback?.handleOnBackPressed()
        }
    }

    override fun onError(error: String?) {
        Log.e("Torvenor", "ML_Camera $error")
    }

    /**
     * Challenges run in a fixed order, blink, smile, right, up, down, left, whatever order they
     * were drawn in, and each frame checks only the first pending one in livenessFinal. With
     * livenessFinal [LOOK_LEFT, SMILE], frames ask for a smile, then a left turn, then fall to the
     * UNKNOWN step.
     */
    override fun onFacesDetected(faces: List<Face>) {
        if (faces.size > 0 && faceDetectionEnabled) {
            if (!isEyeClosed && livenessFinal.contains(LivenessType.EYE_BLINK)) {
                updateStatusAfterDelay(messageView, "Blink your eyes", null)
                checkLivenessChallenge(faces, LivenessType.EYE_BLINK)
            } else if (smileDetected && livenessFinal.contains(LivenessType.SMILE)) {
                updateStatusAfterDelay(messageView, "Smile please", null)
                checkLivenessChallenge(faces, LivenessType.SMILE)

            } else if (lookRightDetected && livenessFinal.contains(LivenessType.LOOK_RIGHT)) {
                updateStatusAfterDelay(
                    messageView,
                    "Look over right shoulder", directionIcon
                )
                checkLivenessChallenge(faces, LivenessType.LOOK_RIGHT)

            } else if (lookUpDetected && livenessFinal.contains(LivenessType.LOOK_UP)) {
                updateStatusAfterDelay(messageView, "Look up side", null)
                checkLivenessChallenge(faces, LivenessType.LOOK_UP)

            } else if (lookDownDetected && livenessFinal.contains(LivenessType.LOOK_DOWN)) {
                updateStatusAfterDelay(messageView, "Look down Side", null)
                checkLivenessChallenge(faces, LivenessType.LOOK_DOWN)

            } else if (lookLeftDetected && livenessFinal.contains(LivenessType.LOOK_LEFT)) {
                updateStatusAfterDelay(
                    messageView,
                    "Look left Side", directionLeftIcon
                )
                checkLivenessChallenge(faces, LivenessType.LOOK_LEFT)

            } else if (unknownNeeded) {
                // UNKNOWN matches none of the pose tests, so this step only waits for a face
                // inside the frame looking roughly forward and then captures automatically.
                checkLivenessChallenge(faces, LivenessType.UNKNOWN)
            } else {
                // Reached once unknownNeeded is false: direction hints are hidden and the capture
                // button follows whether a face is inside the frame.
                directionLayout.visibility = View.GONE
                directionIcon.visibility = View.GONE
                directionLeftIcon.visibility = View.GONE
                captureButton.show();
                if (isFaceInsideFrame(faces))
                    updateCaptureAvailability(faces)
                else
                    updateCaptureAvailability(null)
            }
        } else {
            // No faces, or liveness off: the button state follows the frame test alone, and an
            // empty list always fails it.
            directionLayout.visibility = View.GONE
            if (isFaceInsideFrame(faces))
                updateCaptureAvailability(faces)
            else
                updateCaptureAvailability(null)
        }
    }

    override fun onFacePositionReset() {
        resetFaceDetectionState()
    }

    /**
     * Restores the manual selfie state: button enabled and shown, blue frame, the two-line
     * instruction and the description text.
     */
    private fun resetFaceDetectionState() {
        captureButton.setEnabled(true)
        frameOverlay.setFrameColor(Color.parseColor("#0060AB"))
        captureInstructionMsg =
            "Position your face in the circle\n& capture Selfie"
        captureTextView.text = captureInstructionMsg
        captureButton.show()
        showDescription()
    }

    /**
     * Derives the lower and right limits for the inside-frame test by dividing the shape's bottom
     * and right by 1.8 and rounding; a bottom of 900 gives 500 and a right of 1000 gives 556.
     */
    override fun onShapeBoundsChanged(shapeBoundingBox: RectF) {
        setShapeBoundingBox(shapeBoundingBox)
        bottomLimit = (getShapeBoundingBox().bottom / 1.8).roundToInt()
        rightLimit = (getShapeBoundingBox().right / 1.8).roundToInt()
    }

    /**
     * A photo taken by captureImage (autoCapturePending set) does not go to preview; the camera is
     * restarted and the flag cleared, so the next saved photo goes to preview.
     */
    override fun onPhotoSaved(savedUri: Uri) {
        if (autoCapturePending) {
            autoCapturePending = false
            retakeCapture()
        } else {
            // Show preview and ask for confirmation
            imageUri = savedUri
            frameLayoutCreated = true
            captureTextView.visibility = View.GONE
            previewImage.setImageURI(savedUri)
            previewImage.visibility = View.VISIBLE
            previewCapture()
        }
    }

    private fun resetLivenessChecks() {
        lookLeftDetected = true
        lookRightDetected = true
        smileDetected = true
        lookDownDetected = true
        lookUpDetected = true
    }

    /**
     * Hides the button through a main-looper post so it runs on the UI thread, shows Retake and
     * Use this, and detaches the overlay so its mask does not cover the preview image.
     */
    private fun previewCapture() {
        Handler(Looper.getMainLooper()).post {
            captureButton.hide()
        }
        retakeLayout.visibility = View.VISIBLE;
        val relativeLayout = previewView.parent as RelativeLayout
        relativeLayout.removeView(frameOverlay)
        resetLivenessChecks()

    }

    /**
     * Both stay 0 until onShapeBoundsChanged runs; with bottomLimit at 0 no face box with a
     * non-negative bottom passes the inside-frame test.
     */
    private var bottomLimit = 0;
    private var rightLimit = 0;

    /**
     * True if any face passes all five box tests. With shape left 100, top 300, bottomLimit 500
     * and rightLimit 556, a box of left 150, top 200, right 450, bottom 480 passes: 150 > 100, 200
     * < 300, 200 > 100, 500 > 480, 450 < 556.
     */
    private fun isFaceInsideFrame(faces: List<Face>): Boolean {
        var insideFrame = false
        for (face in faces) {

            if (face.boundingBox.left > getShapeBoundingBox().left &&
                face.boundingBox.top < getShapeBoundingBox().top &&
                face.boundingBox.top > 100 && bottomLimit > face.boundingBox.bottom &&
                face.boundingBox.right < rightLimit
            ) {
                insideFrame = true
            }
        }
        return insideFrame
    }

    /**
     * A face outside the frame drops back to the no-face capture state; a face inside is checked
     * against only the requested challenge, and a met challenge clears its flag so onFacesDetected
     * asks for the next one on the following frame.
     */
    private fun checkLivenessChallenge(
        faces: List<Face>,
        livenessType: LivenessType
    ): Boolean {
        for (face in faces) {

            val faceShapeBoundingBox = face.boundingBox
            setFaceBoundingBox(faceShapeBoundingBox)

            if (getFaceBoundingBox().left > getShapeBoundingBox().left &&
                getFaceBoundingBox().top < getShapeBoundingBox().top &&
                getFaceBoundingBox().top > 100 && bottomLimit > getFaceBoundingBox().bottom &&
                getFaceBoundingBox().right < rightLimit
            ) {

                captureTextView.visibility = View.GONE
                directionLayout.visibility = View.VISIBLE;

                frameOverlay.setFrameColor(Color.parseColor("#0060AB"))

                // Euler angles are in degrees: yaw of 25 or more counts as left, -25 or less as
                // right, pitch of 8 or more as up, -8 or less as down, smiling probability 0.7 or
                // more as a smile. Only the branch matching livenessType fires, so turning left
                // while right is asked does nothing.
                if (face.headEulerAngleY >= 25f && livenessType === LivenessType.LOOK_LEFT) {
                    progressDirection.visibility = View.GONE
                    directionLeftIcon.visibility = View.GONE
                    lookLeftDetected = false
                    FeedbackUtils.notifyStepCompleted(activity)

                } else if (face.headEulerAngleY <= -25f && livenessType === LivenessType.LOOK_RIGHT) {
                    lookRightDetected = false
                    directionIcon.visibility = View.GONE
                    FeedbackUtils.notifyStepCompleted(activity)
                } else if (face.headEulerAngleX >= 8f && livenessType == LivenessType.LOOK_UP) {
                    lookUpDetected = false
                    FeedbackUtils.notifyStepCompleted(activity)
                } else if (face.headEulerAngleX <= -8f && livenessType == LivenessType.LOOK_DOWN) {
                    lookDownDetected = false
                    FeedbackUtils.notifyStepCompleted(activity)
                } else if (face.smilingProbability != null && face.smilingProbability!! >= 0.7 && livenessType == LivenessType.SMILE) {
                    smileDetected = false
                    FeedbackUtils.notifyStepCompleted(activity)
                }
                if (livenessType == LivenessType.EYE_BLINK) {
                    // Blink counts when both eye-open probabilities are at most 0.4 in the same
                    // frame; a null probability never counts.
                    if (face.leftEyeOpenProbability != null && face.leftEyeOpenProbability!! <= .4 &&
                        face.rightEyeOpenProbability != null && face.rightEyeOpenProbability!! <= .4
                    ) {
                        isEyeClosed = true
                        FeedbackUtils.notifyStepCompleted(activity)
                    }
                }

                // Capture automatically once a challenge is done and the head faces forward
                if (!(smileDetected && lookDownDetected && lookUpDetected && lookLeftDetected
                            && lookRightDetected && !isEyeClosed) &&
                    (face.headEulerAngleY > -10f && face.headEulerAngleY < 15f) &&
                    (face.headEulerAngleX > -10f && face.headEulerAngleX < 15f) &&
                    unknownNeeded
                ) {
                    // The negated group is true once any challenge is done. With yaw and pitch
                    // strictly between -10 and 15 degrees and unknownNeeded still set, the photo
                    // is taken, and captureImage clears unknownNeeded so later frames do not
                    // capture again: yaw 5 with pitch 3 captures, yaw 20 does not.
                    captureImage()
                }
            } else {
                directionLayout.visibility = View.GONE
                updateCaptureAvailability(null)
            }
        }
        return true
    }

    /**
     * autoCapturePending routes the resulting photo to retakeCapture instead of preview.
     */
    private fun captureImage() {

        if (cameraController != null) {
            autoCapturePending = true
            unknownNeeded = false
            cameraController!!.takePhoto()
        }
    }


    /**
     * Returns the UI to capture state after a retake, resume or finished front side; clearing
     * mLastMessage lets the next instruction show even if its text is unchanged.
     */
    private fun previewAfterCapture() {
        retakeLayout.visibility = View.GONE;
        directionLayout.visibility = View.VISIBLE;
        messageView.setText("")
        directionIcon.visibility = View.GONE
        directionLeftIcon.visibility = View.GONE
        mLastMessage = ""
        previewImage.visibility = View.GONE;
        updateCaptureAvailability(null)
    }

    private fun startCrop(uri: Uri) {

        // Documents get a fixed 4 by 2.5 crop ratio; roundCrop is what is passed as the
        // fixed-ratio flag.
        if(!verifyLiveness) {
            cropAspectX = 4f
            cropAspectY = 2.5f
            roundCrop = true
        }

        // 203 is matched in handleCropResult. isCropping keeps onPause and onResume from touching
        // the camera while the cropper covers this screen.
        pendingRequestCode = 203

        // Start the cropper
        isCropping = true
        CropImage.activity(imageUri)
            .setAspectRatio(cropAspectX, cropAspectY)
            .setFixAspectRatio(roundCrop)
            .setGuidelines(CropImageView.Guidelines.ON)
            .start(cropLauncher, activity, this)

    }

    private fun handleCropResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the 203 request with RESULT_OK is acted on. In the two-side document flow the first
        // crop marks the front side done and returns to capture, so the label reads "Back Side";
        // any other crop goes back to the caller.
        if (requestCode == 203) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                if(cropEnabled && !isFrontSideCaptured && !verifyLiveness)
                {
                    isFrontSideCaptured = true
                    isCropping = false
                    previewAfterCapture()
                }
                else
                    returnImageResult(resultUri)
            }
        }
    }

    private fun returnImageResult(uri: Uri) {
        // Disabled before leaving so a back press arriving before this fragment is destroyed
        // cannot send a second, null result under the same key.
        backCallback?.isEnabled = false
        setFragmentResult(
            "camera_capture",
            bundleOf(
                "fileUri" to uri
            )
        )
        findNavController()
            .popBackStack()
    }

    /**
     * isFrontSideCaptured flips once in handleCropResult; isBackSideCapturedRequired (from
     * isRetake) makes the label read "Back Side" from the start; cropEnabled (from isbackRequired)
     * turns on the two-side flow; detectFace makes a selfie wait for a face before enabling
     * capture.
     */
    private var isFrontSideCaptured: Boolean = false;
    private var isBackSideCapturedRequired: Boolean = false;
    private  var cropEnabled: Boolean = false;
    private  var detectFace: Boolean = false;

    private fun populateLivenessChallengeList() {
        allLivenessList.clear()
        allLivenessList.add(LivenessType.EYE_BLINK)
        allLivenessList.add(LivenessType.LOOK_DOWN)
        allLivenessList.add(LivenessType.LOOK_LEFT)
        allLivenessList.add(LivenessType.LOOK_RIGHT)
        allLivenessList.add(LivenessType.LOOK_UP)
        allLivenessList.add(LivenessType.SMILE)
    }


    /**
     * When count reaches the list size the same list object is returned, not a copy. Otherwise
     * indices are drawn until count distinct challenges are collected, and a count of zero or less
     * gives an empty list. With count 2, draws 3, 3, 5 give [LOOK_RIGHT, SMILE], the repeated 3
     * being skipped.
     */
    private fun pickRandomChallenges(
        allChallenges: ArrayList<LivenessType>,
        count: Int
    ): ArrayList<LivenessType> {
        if (count >= allChallenges.size) {
            return allChallenges
        }

        val selected = ArrayList<LivenessType>()
        val random = Random

        val size = allChallenges.size

        while (selected.size < count) {
            val index = random.nextInt(size)
            val livenessType = allChallenges[index]
            if (!selected.contains(livenessType)) {
                selected.add(livenessType)
            }
        }

        return selected
    }

    private fun getFaceBoundingBox(): Rect {
        return faceBoundingBox
    }

    private fun setFaceBoundingBox(faceBoundingBox: Rect) {
        this.faceBoundingBox = faceBoundingBox
    }

    private fun getShapeBoundingBox(): RectF {
        return shapeBoundingBox
    }


    private fun setShapeBoundingBox(shapeBoundingBox: RectF) {
        this.shapeBoundingBox = shapeBoundingBox
    }

    /**
     * Binds to this fragment's lifecycle, not the view's, so CameraX opens and closes the camera
     * as the fragment starts and stops.
     */
    override fun bindPreview(
        cameraProvider: ProcessCameraProvider,
        cameraSelector: CameraSelector,
        preview: Preview
    ) {
        cameraProvider.bindToLifecycle(this, cameraSelector, preview);
    }

    override fun bindUseCases(
        cameraProvider: ProcessCameraProvider,
        cameraSelector: CameraSelector,
        imageCapture: ImageCapture,
        analyzerBuilder: ImageAnalysis
    ) {
        cameraProvider.bindToLifecycle(
            this,
            cameraSelector,
            imageCapture, analyzerBuilder
        );
    }

    /**
     * unknownNeeded mirrors liveness so the final UNKNOWN step exists only when liveness is on.
     */
    private fun basicUISetup() {
        cropEnabled = faceConfig.isbackRequired
        cameraLens = faceConfig.cameraSide
        faceDetectionEnabled = faceConfig.liveness
        livenessCount = faceConfig.detectionNumber
        actualDescription = faceConfig.description
        messageErrorOne = faceConfig.preFaceDetectMessageOne
        messageErrorTwo = faceConfig.preFaceDetectMessageTwo
        verifyLiveness = faceConfig.isSelfie
        isBackSideCapturedRequired = faceConfig.isRetake
        detectFace = faceConfig.isFaceDetection
        unknownNeeded = faceDetectionEnabled
    }

    /**
     * requireViewById throws if an id is missing from the layout. The overlay is created here but
     * attached only by onGlobalLayout; the button starts hidden and any pre-face messages replace
     * the description.
     */
    private fun bindingComponents(view: View) {
        previewView = view.requireViewById(R.id.preview_view)
        graphicOverlay = view.requireViewById(R.id.graphic_overlay)
        captureButton = view.requireViewById(R.id.capture_button)
        retakeLayout = view.requireViewById(R.id.lnr_retake_layout)
        btnRetake = view.requireViewById(R.id.btn_retake)
        btnUseThis = view.requireViewById(R.id.btn_use_this)
        closeScreen = view.requireViewById(R.id.torvenor_close_screen)
        directionLayout = view.requireViewById(R.id.torvenor_lnr_direction_layout)
        directionIcon = view.requireViewById(R.id.torvenor_direction_icon)
        directionLeftIcon = view.requireViewById(R.id.torvenor_direction_left)
        messageView = view.requireViewById(R.id.torvenor_txt_message)
        captureTextView = view.requireViewById(R.id.torvenor_txt_capture)
        progressDirection = view.requireViewById(R.id.torvenor_progress_direction)
        previewImage = view.requireViewById(R.id.torvenor_img_preview)
        descriptionView = view.requireViewById(R.id.torvenor_txt_description)
        errorLayout = view.requireViewById(R.id.torvenor_lnr_error)
        errorTitleView = view.requireViewById(R.id.torvenor_txt_message1)
        errorSubtitleView = view.requireViewById(R.id.torvenor_txt_message2)
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(this)
        frameOverlay = FrameOverlayView(activity, this)
        captureButton.hide()
        previewImage.setVisibility(View.GONE)
        updateCaptureAvailability(null)
        setClickListeners()
        descriptionView.setVisibility(View.GONE)
        errorLayout.setVisibility(View.GONE)
        showPreFaceMessages()

        // Selfie mode registers with the face position monitor singleton and draws this run's
        // challenges.
        if (verifyLiveness) {
            FacePositionMonitor.getInstance().setListener(this)
            captureInstructionMsg = "Position your face in the circle"
            populateLivenessChallengeList()
            updateCaptureAvailability(null)
            livenessFinal = pickRandomChallenges(allLivenessList, livenessCount)
        }

        // A colour resource is applied first and a hex string, when present, overrides it; a parse
        // failure is swallowed, keeping whatever tint was already applied.
        try {
            val primaryColor = torvenorViewModel.config?.theme?.primaryColor

            if (primaryColor != null && primaryColor > 0) {
                // Use color resource ID
                val colorStateList = ContextCompat.getColorStateList(requireContext(), primaryColor)
                captureButton.setSupportBackgroundTintList(colorStateList)
                ViewCompat.setBackgroundTintList(btnRetake, colorStateList)
                ViewCompat.setBackgroundTintList(btnUseThis, colorStateList)
            }

            val primaryHex = torvenorViewModel.config?.theme?.primaryColorHex

            if (!TextUtils.isEmpty(primaryHex)) {
                // Use HEX string
                val colorStateList = ColorStateList.valueOf(Color.parseColor(primaryHex))
                captureButton.setSupportBackgroundTintList(colorStateList)
                ViewCompat.setBackgroundTintList(btnRetake, colorStateList)
                ViewCompat.setBackgroundTintList(btnUseThis, colorStateList)
            }
        } catch (e: Exception) {
            // handle color parsing exceptions (e.g., invalid hex string)
        }
    }

    /**
     * The ViewModel is scoped to this fragment; every provider it emits replaces cameraProvider
     * and builds a new controller through cameraSetup.
     */
    private fun requiredViewModelSetup() {
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(
            activity.application
        )
        val viewModel = ViewModelProvider(this, factory).get(
            CameraProviderViewModel::class.java
        )
        viewModel.getProviderLiveData().observe(viewLifecycleOwner) { provider: ProcessCameraProvider ->
            cameraProvider = provider
            cameraSetup()
        }
    }

    private fun setClickListeners() {
        btnUseThis.setOnClickListener(this::onUseThisClicked)
        btnRetake.setOnClickListener(this::onRetakeClicked)
        captureButton.setOnClickListener(this::onCaptureClicked)
        closeScreen.setOnClickListener(this::onCloseClicked)
    }

    private fun cameraSetup() {
        try {
            val mode: Int = if (faceDetectionEnabled) {
                2
            } else {
                1
            }

            var faceType = "NOT_REQUIRED"
            // The detector is "Face_Detection" only for a selfie with face detection.
            if (verifyLiveness && detectFace)
                faceType = "Face_Detection"

            cameraController = CameraController.Builder()
                .setContext(activity)
                .setLensFacing(cameraLens)
                .setGraphicOverlay(graphicOverlay)
                .setPreviewView(previewView)
                .setDetectorType(faceType)
                .setCameraProvider(cameraProvider)
                .setCameraListener(this)
                .setCameraLivePort(faceDetectionEnabled)
                .setClassificationMode(mode)
                .build();
            cameraController!!.startCamera();
        } catch (e: Exception) {
            Toast.makeText(
                requireContext(),
                e.message ?: "Something went wrong",
                Toast.LENGTH_SHORT
            ).show()
            backCallback?.handleOnBackPressed()
        }
    }

    private fun onCloseClicked(view: View) {
        // Goes through the activity's back dispatcher, so backCallback sends the null result and
        // pops.
        activity.onBackPressed()
    }

    private fun onCaptureClicked(v: View) {
        // Manual capture leaves autoCapturePending false, so onPhotoSaved shows the preview.
        cameraController?.takePhoto();
    }

    private fun retakeCapture() {
        // Also run by onPhotoSaved after an automatic capture. Re-adds the overlay if the preview
        // removed it, restarts the camera and resets the UI; failures toast and close with a null
        // result.
        try {
            // restart the camera preview and reset UI to capture state
            if (frameLayoutCreated) {
                onGlobalLayout()
            }
            if (cameraController != null) {
                cameraController!!.startCamera()
            }
            previewAfterCapture()
        } catch (e: Exception) {
            Toast.makeText(
                requireContext(),
                e.message ?: "Something went wrong",
                Toast.LENGTH_SHORT
            ).show()
            backCallback?.handleOnBackPressed()
        }
    }

    private fun onRetakeClicked(v: View) {
        retakeCapture()
    }

    /**
     * Document mode crops before returning. Selfie mode returns directly; with liveness only once
     * the challenges' automatic capture has run (it clears unknownNeeded).
     */
    private fun onUseThisClicked(v: View) {
        // If not in verify liveness mode, perform a crop of the captured image first
        if (verifyLiveness) {
            if (!unknownNeeded) {
                returnImageResult(imageUri)
            }
        } else {
            startCrop(imageUri)
        }
    }

    private fun showDescription() {
        // Shows the description only when it has non-blank text, and hides the error layout so the
        // two never show together.
        if (actualDescription != null && actualDescription!!.trim()
                .isNotEmpty()
        ) {
            Handler(Looper.getMainLooper()).post {
                descriptionView.visibility = View.VISIBLE
                errorLayout.visibility = View.GONE
                descriptionView.text = actualDescription
            }
        }
    }

    private fun updateStatusAfterDelay(textView: TextView, value: String, msgView: View?) {
        // mLastMessage changes only when the delayed post runs, so the comparison sees the last
        // text actually shown, not the last one scheduled.
        if (value != mLastMessage)
            showMessageAfterDelay(value, textView, msgView)
    }

    private fun showMessageAfterDelay(value: String, textView: TextView, msgView: View?) {
        // Applied after 1.5 s; msgView only chooses which direction arrow appears, and null or any
        // other view hides both.
        Handler(Looper.getMainLooper()).postDelayed({
            textView.text = value
            mLastMessage = value

            val id = msgView?.id
            if (id == R.id.torvenor_direction_icon) {
                directionIcon.visibility = View.VISIBLE
                directionLeftIcon.visibility = View.GONE
            } else if (id == R.id.torvenor_direction_left) {
                directionLeftIcon.visibility = View.VISIBLE
                directionIcon.visibility = View.GONE

            } else {
                directionLeftIcon.visibility = View.GONE
                directionIcon.visibility = View.GONE
            }

        }, 1500)
    }

    private fun showPreFaceMessages() {
        if (messageErrorOne != null && messageErrorOne!!.trim()
                .isNotEmpty()
        ) {
            Handler(Looper.getMainLooper()).post {
                descriptionView.visibility = View.GONE
                errorLayout.visibility = View.VISIBLE
                errorTitleView.text = messageErrorOne
                errorSubtitleView.text = messageErrorTwo
            }
        }
    }

    /**
     * A non-empty face list enables capture with the theme colour; document mode always enables it
     * with a side label; a selfie with face detection and no face disables and hides the button
     * and returns before the description is shown; other selfies enable it with a blue frame.
     */
    private fun updateCaptureAvailability(faces: List<Face>?) {
        captureTextView.visibility = View.VISIBLE
        if (faces != null && faces.size > 0) {
            captureButton.setEnabled(true)
            try {
                // Colour order: a positive resource id, then a non-empty hex string, then #0060AB;
                // an id of 0 with an empty hex gives #0060AB, and a missing theme takes the same
                // hex path.
                val color = torvenorViewModel.config?.theme?.primaryColor?.let { resId ->
                    if (resId > 0) resources.getColor(resId) else Color.parseColor(
                        torvenorViewModel.config?.theme?.primaryColorHex?.takeIf { it.isNotEmpty() }
                            ?: "#0060AB"
                    )
                } ?: Color.parseColor(
                    torvenorViewModel.config?.theme?.primaryColorHex?.takeIf { it.isNotEmpty() }
                        ?: "#0060AB"
                )
                frameOverlay.setFrameColor(color)
            } catch (e: Exception) {
                // keep the current frame colour when the theme colour can't be resolved
            }
            captureInstructionMsg = "Capture Selfie"
            captureTextView.text = captureInstructionMsg
        } else if (!verifyLiveness) {
            captureButton.setEnabled(true)
            // "Front Side" only while the front is not yet done and isRetake was not set; every
            // other case reads "Back Side".
            captureInstructionMsg =
                if (!isFrontSideCaptured && !isBackSideCapturedRequired)
                    "Front Side" else "Back Side"
            captureTextView.textSize = 18F
            captureTextView.setAllCaps(true)
            captureTextView.text = captureInstructionMsg
        } else if (detectFace) {
            captureButton.setEnabled(false)
            captureInstructionMsg =
                "Position your face in the circle"
            captureTextView.text = captureInstructionMsg
            frameOverlay.setFrameColor(Color.parseColor("#F5F5F5"))
            captureButton.hide();
            showPreFaceMessages()
            return
        } else {
            captureButton.setEnabled(true)
            frameOverlay.setFrameColor(Color.parseColor("#0060AB"))
            captureInstructionMsg =
                "Position your face in the circle\n& capture Selfie"
            captureTextView.text = captureInstructionMsg
        }
        captureButton.show();
        showDescription()
    }

    /**
     * UNKNOWN is not a challenge the user performs: it marks the final forward-facing step that
     * leads to the automatic capture.
     */
    enum class LivenessType {
        LOOK_RIGHT, LOOK_LEFT, LOOK_UP, LOOK_DOWN, SMILE, EYE_BLINK, UNKNOWN
    }
}
