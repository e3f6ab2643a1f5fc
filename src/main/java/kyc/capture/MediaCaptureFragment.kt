/*
 * A fragment that obtains one photo or video for a KYC workflow, either from the device camera or
 * from the system file picker, and then finishes its host activity. On creation it reads the
 * activity-scoped view model's accepted file types and selfie flag to pick a path: a selfie goes
 * through a permission request to the camera, a non-selfie image first asks in a dialog between
 * gallery and camera, and anything else opens the video picker. Results come back through activity
 * result launchers held as fields, and each step reads and overwrites the view model's
 * mediaFileUri. Photos can be previewed, cropped and compressed before returnResult sends the URI
 * with RESULT_OK. Captured videos are handed to VideoPreviewFragment, and failures go through
 * close with an error bundle.
 */
package kyc.capture

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.torvenor.torvenor_permissions.PermissionsActivity
import `in`.torvenor.sdk.kyc.cropper.CropImage

import id.zelory.compressor.Compressor
import `in`.torvenor.sdk.kyc.cropper.CropImageView

import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.enums.ModuleType

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import kyc.resources.R
import kyc.workflow.NativeCameraWorkflowViewModel

class MediaCaptureFragment : Fragment() {
    /**
     * Fetched from the activity, so the URI and state written here are shared with
     * VideoPreviewFragment and any other fragment of the same activity.
     */
    private lateinit var nativeCameraWorkflowViewModel: NativeCameraWorkflowViewModel
    /**
     * Set in prepareCapture and only ever raised to true, never reset, so a retake keeps the
     * earlier value; it chooses photo or video for the camera, the picker MIME type, the
     * permissions and the button labels.
     */
    private var isImage = false
    private var dialog: AlertDialog? = null
    private var previewContainer: View? = null
    private var capturedFile: File? = null
    private var previewBitmap: Bitmap? = null
    /**
     * The free 1:1 defaults are replaced in startCrop by a fixed 4 : 2.5 frame (a 1.6
     * width-to-height ratio) unless cropLocked is true.
     */
    private var aspectX = 1.0f
    private var aspectY = 1.0f
    /**
     * Starts true; choosing "Not now" in the dialog sets it false, which turns the camera facing
     * hint to back and makes onUseClick crop instead of compressing straight away.
     */
    private var useFrontCamera = true
    private var cropFixed = false
    private var cropLocked = false
    private var compressedFile: File? = null
    private var retakeButton: Button? = null
    private var useButton: Button? = null
    private var previewImage: ImageView? = null
    private var themeRes: Int? = null
    private var cropStarted = false

    /**
     * The Activity Result API requires launchers to be registered before the fragment is created,
     * hence field initializers; each launcher routes its result to one handler.
     */
    private var cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleCropResult(result)
    }
    private val pickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleFileChooserResult(result)
    }
    private val photoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handlePhotoResult(result)
    }
    private val videoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleVideoResult(result)
    }
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handlePermissionResult(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeRes = R.string.mediaCaptureTheme
        // The view model must be fetched before prepareCapture, which reads it; the capture flow
        // therefore starts in onCreate, before the view exists.
        nativeCameraWorkflowViewModel = ViewModelProvider(requireActivity()).get(NativeCameraWorkflowViewModel::class.java)
        prepareCapture()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_media_capture, container, false)
    }

    /**
     * Also rerun by a retake. Example: fileTypes ["image/jpeg", "application/pdf"] gives isImage
     * true; null fileTypes leaves it false, so a non-selfie flow opens the video picker.
     */
    private fun prepareCapture() {
        nativeCameraWorkflowViewModel.fileTypes?.forEach { type->
            isImage=isImage || type.contains("image")
        }
        if (nativeCameraWorkflowViewModel.isSelfie) {
            useFrontCamera = true
            requestCapturePermissions(isImage)
        } else {
            if (isImage) {
                // Positive opens the gallery, negative goes to the back camera after permissions,
                // and a cancel by back press or outside tap finishes with -1000.
                dialog = AlertDialog.Builder(requireContext())
                    .setMessage(R.string.file_selection_description)
                    .setPositiveButton(R.string.pick_from_gallery){ d, which -> onPickFromGalleryClick(d, which) }
                    .setNegativeButton(R.string.not_now) {d, which-> onNotNowClick(d, which) }
                    .show()
                dialog?.setOnCancelListener {
                    onDialogCancelled(it)
                }
            } else {
                launchGalleryPicker()
            }
        }
    }


    override fun onResume() {
        super.onResume()

        // Back press closes the flow with a cancellation result
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finishWithError(1010, "User cancelled by back press", 1002, "")
                }
            }
        )
        // Views are looked up again on each resume; the preview stays hidden until a URI is
        // stored, and showCapturedPhoto makes it visible after a photo.
        previewContainer = view?.findViewById(R.id.preview_layout)
        if (nativeCameraWorkflowViewModel.mediaFileUri == null) {
            previewContainer?.visibility = View.GONE
        }

        retakeButton = view?.findViewById(R.id.btn_retake)
        retakeButton?.text = if (isImage) "Retake Image" else "Retake Video"

        useButton = view?.findViewById(R.id.btn_use)
        useButton?.text = if (isImage) "Use this Image" else "Use this Video"

        previewImage = view?.findViewById(R.id.iv_preview)

        retakeButton?.setOnClickListener { onRetakeClick(it) }
        useButton?.setOnClickListener { onUseClick(it) }

    }

    /**
     * dismiss does not fire the cancel listener, so stopping the fragment closes the dialog
     * without producing the -1000 result.
     */
    override fun onStop() {
        dialog?.dismiss()
        super.onStop()
    }

    /**
     * Camera is always requested and RECORD_AUDIO is added only for video; the list goes to
     * PermissionsActivity as a string array under "permissions".
     */
    private fun requestCapturePermissions(isImage: Boolean) {
        val permissions = arrayListOf(Manifest.permission.CAMERA)
        if (!isImage) permissions.add(Manifest.permission.RECORD_AUDIO)

        val intent = Intent(requireActivity(), PermissionsActivity::class.java)
        intent.putExtra("permissions", permissions.toTypedArray())
        permissionLauncher.launch(intent)
    }


    /**
     * CATEGORY_OPENABLE limits the picker to URIs that can be opened as streams, and the MIME
     * filter follows isImage.
     */
    private fun launchGalleryPicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = if (isImage) "image/*" else "video/*"
        }
        pickLauncher.launch(intent)
    }

    // --- Handle picked file result ---
    private fun handleFileChooserResult(result: ActivityResult) {
        val data = result.data

        // Only the first parsed URI is used. A picked image goes through cropping before
        // compression; a picked video is returned as it is.
        if (data?.data != null) {
            // parseResult gives null unless the result code is RESULT_OK, in which case nothing
            // further runs here.
            val uris = WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
            uris?.get(0)?.let {
                nativeCameraWorkflowViewModel.mediaFileUri = it
                if (isImage) startCrop() else returnResult()
            }
        } else {
            // With no data URI in the result, the flow finishes with code 1002.
            close(1002, "Failed to get file from storage", 1002, "", "")
        }
    }

    // --- Crop flow ---
    private fun startCrop() {
        if (!cropLocked) {
            aspectX = 4f
            aspectY = 2.5f
            cropFixed = true
        }
        cropStarted = true
        CropImage.activity(nativeCameraWorkflowViewModel.mediaFileUri)
            .setAspectRatio(aspectX, aspectY)
            .setFixAspectRatio(cropFixed)
            .setGuidelines(CropImageView.Guidelines.ON)
            .start(cropLauncher, requireActivity(), this)
    }

    /**
     * A non-OK crop result leaves the stored URI and the fragment as they were; only RESULT_OK
     * swaps in the cropped URI and compresses it.
     */
    private fun handleCropResult(result: ActivityResult) {
        val cropResult = CropImage.getActivityResult(result.data)
        if (result.resultCode == Activity.RESULT_OK) {
            nativeCameraWorkflowViewModel.mediaFileUri = cropResult.uri
            compressAndReturn()
        }
    }

    // --- Launch Camera ---
    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            // The camera writes the full-size image to this cache file through EXTRA_OUTPUT, which
            // is why handlePhotoResult reads the file and not the result intent; the authority
            // must match a FileProvider declared as "<package>.fileprovider".
            capturedFile = createImageFile(requireContext())
            val uri = FileProvider.getUriForFile(
                requireContext(),
                "${requireActivity().packageName}.fileprovider",
                capturedFile!!
            )
            // A facing hint outside the MediaStore contract, 1 for front and 0 for back; camera
            // apps may ignore it.
            intent.putExtra("android.intent.extras.CAMERA_FACING", if (useFrontCamera) 1 else 0)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            photoLauncher.launch(intent)
        } catch (e: Exception) {
            // A failure to create the file or to start a camera app ends the flow with 1002 and
            // the exception message.
            finishWithError(1002, e.message.toString(), 1002, "")

        }
    }

    // --- Handle camera capture ---
    private fun handlePhotoResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // Success only shows the preview; the user then chooses Use or Retake.
            showCapturedPhoto()
        }
        else {
            Toast.makeText(requireContext(), "Media capture failed", Toast.LENGTH_SHORT).show()
            finishWithError(1002, "Media capture failed", 1002, "")
        }
    }

    // --- Handle video capture ---
    private fun handleVideoResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // No EXTRA_OUTPUT is given for video, so the location comes from the URI the camera
            // app returns.
            val uri = result.data?.data
            if (uri != null) {
                nativeCameraWorkflowViewModel.mediaFileUri = uri
                if (nativeCameraWorkflowViewModel.mediaFileUri != null) {
                    // The video is not returned from here; the preview fragment takes over the
                    // container.
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, VideoPreviewFragment())
                        .commit()
                }
            } else {
                Toast.makeText(requireContext(), "Failed to capture video", Toast.LENGTH_SHORT).show()
                finishWithError(1002, "Media capture failed", 1002, "")
            }
        } else {
            Toast.makeText(requireContext(), "Media capture failed", Toast.LENGTH_SHORT).show()
            finishWithError(1002, "Media capture failed", 1002, "")
        }
    }

    // --- Permission ---
    private fun handlePermissionResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            launchCaptureIntent()
        } else {
            // The denial code serves as both response and error code, and the permissions string
            // from PermissionsActivity is passed on.
            close(TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode, TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.message, TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode, "", result.data?.getStringExtra("permissions"))
        }
    }

    private fun launchCaptureIntent() {
        if (isImage) launchCamera() else launchVideoCapture()
    }

    // --- Show captured photo ---
    private fun showCapturedPhoto() {
        // decodeFile returns null when the path is null or unreadable, and a null bitmap makes the
        // Use button do nothing.
        previewBitmap = BitmapFactory.decodeFile(capturedFile?.absolutePath)
        previewImage?.scaleType = ImageView.ScaleType.FIT_XY
        previewImage?.setImageBitmap(previewBitmap)
        nativeCameraWorkflowViewModel.mediaFileUri = capturedFile?.let { Uri.fromFile(it) }
        previewContainer?.visibility = View.VISIBLE
    }

    private fun launchVideoCapture() {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // The size limit is 10 * 1024 * 1024 = 10,485,760 bytes, as the long the extra is read as.
        // Quality 0 requests low quality, and the duration limit is in seconds, defaulting to 10.
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10L * 1024 * 1024)
        // Quality 0 requests low quality; the size limit is read as a long, and the duration limit
        // in seconds defaults to 10 when the camera state gives none.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
        intent.putExtra(
            MediaStore.EXTRA_DURATION_LIMIT,
            nativeCameraWorkflowViewModel.cameraState?.videoLength ?: 10
        )

        try {
            videoLauncher.launch(intent)
        } catch (e: Exception) {
            finishWithError(1002, e.message.toString(), 1002, "")
        }
    }

    /**
     * Clearing the URI and rerunning prepareCapture shows the dialog or the permission request
     * again; isImage keeps its value.
     */
    private fun onRetakeClick(v: View) {
        nativeCameraWorkflowViewModel.mediaFileUri = null
        prepareCapture()
    }

    private fun onUseClick(v: View) {
        previewBitmap?.let {
            // Front camera captures are returned without cropping
            if (useFrontCamera) {
                compressAndReturn()
            } else {
                startCrop()
            }
        }
    }

    private fun onNotNowClick(dialogInterface: DialogInterface, i: Int) {
        useFrontCamera = false
        requestCapturePermissions(isImage)
        dialog?.dismiss()
    }

    private fun onDialogCancelled(dialogInterface: DialogInterface) {
        finishWithError(-1000, "File selection cancelled", -1000, "")
    }

    private fun onPickFromGalleryClick(dialog: DialogInterface, which: Int) {
        launchGalleryPicker()
        this.dialog?.dismiss()
    }
    // --- Result back ---
    private fun returnResult() {
        // Returns without finishing when no URI is stored.
        val resultUri = nativeCameraWorkflowViewModel.mediaFileUri ?: return
        val intent = Intent().apply {
            putExtra("mediaFileUri", resultUri)
            putExtra("module", ModuleType.KYC_NATIVE.toString())

        }
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()

    }

    private fun finishWithError(
        responseCode: Int,
        message: String,
        errorCode: Int,
        failingUrl: String
    ) {
        close(responseCode, message, errorCode, failingUrl, null)
    }

    /**
     * responseCode also becomes the activity result code, so callers see values such as 1002 or
     * -1000 rather than RESULT_CANCELED; the bundle adds view model state, screen, step and the
     * permissions string, which is null except after a denial.
     */
    fun close(
        responseCode: Int,
        message: String,
        errorCode: Int,
        failingUrl: String,
        permissions: String?
    ) {

        val intent = Intent().apply {
            putExtra("module", ModuleType.KYC_NATIVE.toString())
            // The gateway reads the response code from the intent itself.
            putExtra("response_code", responseCode)
            val bundle = bundleOf(
                "document_id" to "",
                "message" to message,
                "last_state" to nativeCameraWorkflowViewModel.stateObject,
                "screen_name" to nativeCameraWorkflowViewModel.stateObject?.screen,
                "step" to nativeCameraWorkflowViewModel.stateObject?.step,
                "response_code" to responseCode,
                "permissions" to permissions,
                "error_code" to errorCode,
                "failing_url" to failingUrl
            )
            putExtra("bundle", bundle)
        }
        requireActivity().setResult(responseCode, intent)
        requireActivity().finish()
    }

    // --- Compression ---
    private fun compressAndReturn() {
        try {
            // On any exception, including toFile rejecting a non-file URI, only a log is written
            // and the stored URI is returned uncompressed.
            compressedFile = Compressor(requireContext()).compressToFile(nativeCameraWorkflowViewModel.mediaFileUri?.toFile())
        } catch (e: Exception) {
            Log.e("Image_error", "compression not done")
        }
        compressedFile?.let {
            nativeCameraWorkflowViewModel.mediaFileUri = it.toUri()
        }
        returnResult()
    }

    // --- Create temp file ---
    @Throws(IOException::class)
    fun createImageFile(context: Context): File {
        // createTempFile appends random digits to the timestamped prefix, so two captures in the
        // same second still get distinct names; an IOException reaches launchCamera's catch.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = context.cacheDir
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
    }


}
