/*
 * Every path except the video one ends the activity after setting a result: a Uri from photo
 * capture or the picker through returnMedia, or an error bundle through finishWithResult. Its
 * settings come from the activity-scoped MlCameraViewModel. Photo capture builds the face capture
 * controller, asks PermissionsActivity for the camera, and starts the controller only if that
 * returns OK. A refusal, a back press, a failed capture or a dismissed picker all end through
 * finishWithResult.
 */
package app.kyc.mlcapture

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.lifecycle.ViewModelProvider
import app.compat.BundleFactory
import com.torvenor.torvenor_permissions.PermissionsActivity
import face.capture.FaceCaptureController
import facecapture.FaceVideoFragment
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.ui.BaseFragment
import mlviewmodel.MlCameraViewModel
import resources.R

/**
 * The KYC_ML module's entry. It chooses from the page's accept types and capture flag, as
 * WorkflowFragment.onShowFileChooser does: with capture on, an image type gets a front-camera photo
 * that can be taken only while a face is in view, and a video type the face-video recorder; anything
 * else gets the system picker for the accept types.
 */
class MlCameraFragment : BaseFragment(R.layout.ml_camera_fragment) {

    /**
     * Scoped to the activity, so this is the same instance that other fragments of that activity
     * receive.
     */
    private lateinit var mlCameraWorkFlowViewModel: MlCameraViewModel

    /**
     * Null until startPhotoCapture builds it. The permission callback and the capture button reach
     * it through safe calls.
     */
    private var faceCaptureController: FaceCaptureController? = null

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // On a refusal, the module ends with the permissions list that PermissionsActivity put
            // in its result, if there is one.
            if (it.resultCode == Activity.RESULT_OK) {
                faceCaptureController?.start()
            } else {
                finishWithResult(
                    TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode,
                    TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.message,
                    it.data?.getStringExtra("permissions")
                )
            }
        }

    /**
     * Opens the system document picker. A dismissed picker gives a null Uri, which ends the module
     * with code 1002.
     */
    private val pickerLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) returnMedia(uri) else finishWithResult(1002, "No file was chosen", null)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mlCameraWorkFlowViewModel = ViewModelProvider(requireActivity())[MlCameraViewModel::class.java]
        // Tied to this fragment's lifecycle, so the callback is removed when the fragment is
        // destroyed. Back ends the whole module with code 1002 instead of popping a fragment.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            finishWithResult(1002, "User cancelled image capture", null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val acceptTypes = mlCameraWorkFlowViewModel.getAcceptTypes().orEmpty()
        val isImage = acceptTypes.any { it.contains("image") }
        val isVideo = acceptTypes.any { it.contains("video") }
        val captureEnabled = mlCameraWorkFlowViewModel.isCaptureEnabled()
        // The checks run in order. With capture on, an accept list that holds both image and video
        // types gets the photo flow.
        if (captureEnabled && isImage) {
            startPhotoCapture(view)
        } else if (captureEnabled && isVideo) {
            parentFragmentManager.beginTransaction().replace(R.id.container, FaceVideoFragment()).commit()
        } else {
            // A blank accept attribute arrives as [""], which means any file.
            val types = acceptTypes.filter { it.isNotBlank() }
            pickerLauncher.launch(if (types.isEmpty()) arrayOf("*/*") else types.toTypedArray())
        }
    }

    private fun startPhotoCapture(view: View) {
        val action = mlCameraWorkFlowViewModel.currentAction()
        // A null action leaves both texts empty, since setting a null CharSequence clears a
        // TextView.
        view.findViewById<TextView>(R.id.title_text).text = action?.preFaceMessage1
        view.findViewById<TextView>(R.id.subtitle_text).text = action?.preFaceMessage2
        val captureButton = view.findViewById<Button>(R.id.capture_button)
        // The face callback runs on each detection result and enables the button only while the
        // latest result holds at least one face.
        faceCaptureController = FaceCaptureController.Builder()
            .setContext(requireActivity() as AppCompatActivity)
            .setLensFacing(CameraSelector.LENS_FACING_FRONT)
            .setGraphicOverlay(view.findViewById(R.id.ml_camera_graphic_overlay))
            .setPreviewView(view.findViewById(R.id.preview_view))
            .setOnFaceDetected { faces -> captureButton.isEnabled = faces.isNotEmpty() }
            .build()
        captureButton.setOnClickListener {
            // Disabled at once, though the next face-detection result can enable it again.
            captureButton.isEnabled = false
            // On success the photo Uri goes to returnMedia. On failure, the controller's message
            // ends the module with code 1002.
            faceCaptureController?.captureImage(::returnMedia) { message -> finishWithResult(1002, message, null) }
        }
        // The controller is built before this request because the OK callback starts it through
        // faceCaptureController.
        permissionLauncher.launch(
            Intent(requireActivity(), PermissionsActivity::class.java)
                .putExtra("permissions", arrayOf(Manifest.permission.CAMERA))
        )
    }

    /** Hands the photo or file to the page, the way the recorder's review hands over a clip. */
    private fun returnMedia(uri: Uri) {
        val resultIntent = Intent()
            .putExtra("mediaFileUri", uri)
            .putExtra("module", ModuleType.KYC_ML.toString())
        requireActivity().setResult(Activity.RESULT_OK, resultIntent)
        requireActivity().finish()
    }

    /** Ends the module with the bundle FaceVideoFragment.finishWithResult sends. */
    private fun finishWithResult(responseCode: Int, message: String, permissions: String?) {
        // Every key is present, null or empty where nothing applies. responseCode is written
        // twice, as response_code and as error_code.
        val bundle = BundleFactory.toBundle(
            "document_id" to "",
            "message" to message,
            "last_state" to null,
            "screen_name" to null,
            "step" to null,
            "response_code" to responseCode,
            "permissions" to permissions,
            "error_code" to responseCode,
            "failing_url" to ""
        )
        val resultIntent = Intent()
            .putExtra("module", ModuleType.KYC_ML.toString())
            .putExtra("bundle", bundle)
        // The response code is also the activity result code, for example 1002 after a back press.
        requireActivity().setResult(responseCode, resultIntent)
        requireActivity().finish()
    }
}
