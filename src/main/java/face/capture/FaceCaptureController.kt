/*
 * Wraps CameraX and ML Kit face detection for one activity. start() asks for the process camera
 * provider asynchronously. When it arrives, the listener builds a fast-mode face detector and
 * analyzer, then binds preview, image capture and RGBA analysis use cases to the activity
 * lifecycle. Faces found in each analyzed frame come back through onFacesDetected, which redraws
 * overlay graphics and forwards them to the caller's callback. captureImage saves a JPEG into a
 * cache temp file, re-encodes and compresses it, and unbinds preview and analysis before returning
 * its file Uri.
 */
package face.capture

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Surface
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import app.facedetection.FaceDetectionAnalyzer
import com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import id.zelory.compressor.Compressor
import config.SdkConfig
import app.facecapture.CameraPrefs
import graphic.FaceGraphic
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class FaceCaptureController private constructor(builder: Builder) {
    private var previewView: PreviewView?
    private var landmark: Int?
    private var contourMode: Int?
    private var classificationMode: Int?
    private var performanceMode: Int?
    private var context: AppCompatActivity?
    private var detectionType: String?
    private var onFaceDetected: ((faces: MutableList<Face>) -> Unit)?

    private val lensFacing: Int
    private val graphicOverlay: TorvenorGraphicOverlay

    /**
     * Null until the provider future completes on the main thread after start();
     * bindCameraUseCases and startCamera do nothing while it is null.
     */
    var cameraProvider: ProcessCameraProvider? = null
        private set
    private var preview: Preview? = null
    private var cameraSelector: CameraSelector? = null
    /**
     * Assigned only in initFaceDetector, so reading it before the provider arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var faceDetector: FaceDetector
    private var faceAnalyzer: FaceDetectionAnalyzer? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var imageCapture: ImageCapture? = null
    /**
     * Target of the current capture; captureImage replaces it, and it is replaced again by the
     * compressed file if compression succeeds.
     */
    private var photoFile: File? = null

    /**
     * Single thread, so the analyzer sees frames one at a time and in arrival order.
     */
    private val cameraExecutor = Executors.newSingleThreadExecutor()

    /**
     * Setters return the builder via apply for chaining; landmark, contourMode and performanceMode
     * have no setter and can only be set through the constructor or direct property assignment.
     */
    data class Builder(
        var detectionType: String? = null,
        var lensFacing: Int? = null,
        var torvenorGraphicOverlay: TorvenorGraphicOverlay? = null,
        var previewView: PreviewView? = null,
        var landmark: Int? = null,
        var contourMode: Int? = null,
        var classificationMode: Int? = null,
        var performanceMode: Int? = null,
        var activity: AppCompatActivity? = null,
        var isCameraLivePort: Boolean? = null,
        var onFaceDetected: ((faces: MutableList<Face>) -> Unit)? = null

        ) {

        fun setContext(context: AppCompatActivity) = apply { this.activity = context }
        fun setDetectionType(detectionType: String) = apply { this.detectionType = detectionType }
        fun setLensFacing(lensFacing: Int) = apply { this.lensFacing = lensFacing }
        fun setGraphicOverlay(torvenorGraphicOverlay: TorvenorGraphicOverlay) = apply { this.torvenorGraphicOverlay = torvenorGraphicOverlay }
        fun setPreviewView(previewView: PreviewView) = apply { this.previewView = previewView }
        fun setOnFaceDetected(faceDetectedCallback: ((faces: MutableList<Face>) -> Unit)) = apply { this.onFaceDetected = faceDetectedCallback }
        fun setCameraLivePort(isCameraLivePort : Boolean) = apply { this.isCameraLivePort = isCameraLivePort }

        fun setClassificationMode(classificationMode: Int) = apply {
            this.classificationMode = classificationMode
        }

        fun build(): FaceCaptureController {

                return FaceCaptureController(this)
        }

    }

    /**
     * build() throws if lensFacing, the overlay or the activity was not set.
     */
    init {
        this.detectionType = builder.detectionType
        this.lensFacing = builder.lensFacing!!
        this.graphicOverlay = builder.torvenorGraphicOverlay!!
        this.context = builder.activity
        this.landmark = builder.landmark
        this.contourMode = builder.contourMode
        this.performanceMode = builder.performanceMode
        this.previewView = builder.previewView
        this.onFaceDetected = builder.onFaceDetected
        this.classificationMode = builder.classificationMode
        // isCameraLivePort is forwarded even when null; the application context is used so the
        // prefs do not hold the activity.
        CameraPrefs.configure(this.context?.applicationContext!!, builder.isCameraLivePort, SdkConfig.DEFAULT)
      }

    @SuppressLint("UnsafeOptInUsageError")
    private fun bindCameraUseCases() {
        // Returns without binding anything if the provider has not been delivered yet.
        val cameraProvider = cameraProvider ?: return
        // The computed size is not used.
        (if (context == null) {
            Size(360, 480)
        } else {
            val displayMetrics: DisplayMetrics? = context!!.resources?.displayMetrics
            if (context == null || displayMetrics == null) {
                Size(360, 480)
            } else {
                Size(
                    pixelsToDp(displayMetrics.widthPixels, context),
                    pixelsToDp(displayMetrics.heightPixels, context)
                )
            }
        })

        // Unbind use cases before rebinding them.
        imageAnalysis?.let { cameraProvider.unbind(it) }
        imageCapture?.let { cameraProvider.unbind(it) }

        // Rotation is fixed at ROTATION_90 rather than following the display, so saved images
        // carry that orientation.
        imageCapture = ImageCapture
            .Builder()
            .setTargetRotation(Surface.ROTATION_90)
            .build()

        imageAnalysis = ImageAnalysis
            .Builder()
            .build()

        // Prefers 4:3 streams; with FALLBACK_RULE_AUTO, CameraX picks the closest other ratio when
        // 4:3 is unavailable.
        val resolutionSelector = ResolutionSelector.Builder()
            .setAspectRatioStrategy(
                AspectRatioStrategy(AspectRatio.RATIO_4_3, AspectRatioStrategy.FALLBACK_RULE_AUTO)
            )
            .build()
        // RGBA_8888 output hands the analyzer RGBA frames; the analyzer is attached only if
        // faceAnalyzer exists, which initFaceDetector ensures before calling startCamera.
        imageAnalysis = ImageAnalysis.Builder().setResolutionSelector(resolutionSelector)
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888).build().also { analysis ->
                faceAnalyzer?.let { analysis.setAnalyzer(cameraExecutor, it) }
            }

        // All three use cases are bound together to the activity's lifecycle, so they stop and
        // resume with it.
        cameraProvider.bindToLifecycle(context!!, cameraSelector!!,imageCapture!!, preview,imageAnalysis!!)
    }

    @Throws(IOException::class)
    private fun loadBitmap(selectedPhotoUri: Uri): Bitmap {
        val source = ImageDecoder.createSource(context!!.contentResolver, selectedPhotoUri)
        return ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
            decoder.setTargetSampleSize(1)
            decoder.isMutableRequired = true
        }
    }

    /**
     * Returns the main-thread executor, so takePicture callbacks run on the UI thread.
     */
    private val backgroundExecutor: Executor
        get() = ContextCompat.getMainExecutor(context!!.applicationContext)

    /**
     * Divides pixels by the density scale densityDpi/160; for example 1080 px at 480 dpi gives
     * 1080 / 3 = 360.
     */
    private fun pixelsToDp(px: Int, context: Context?): Int {
        return (px.toFloat() / ((context?.resources?.displayMetrics?.densityDpi ?: 0)
            .toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
    }

    @SuppressLint("SimpleDateFormat")
    private fun createImageFile(): File? {
        try {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val imageFileName = "JPEG_" + timeStamp + "_"
            val saveDir = File(context?.cacheDir?.path + File.separator + "examplecorp")
            if (!saveDir.exists()) {
                saveDir.mkdir()
            }
            // createTempFile appends a unique number after the prefix, so two captures in the same
            // second still get distinct files.
            return File.createTempFile(imageFileName, ".JPEG", saveDir)
        } catch (e: IOException) {
            // Error occurred while creating the File
        }
        return null
    }

    private fun requestCameraProvider() {

        // Without an activity nothing is requested, so start() quietly does nothing.
        context?.applicationContext?.let { context ->
            val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
            cameraProviderFuture.addListener( {
             // The listener runs only once the future is done, so get() does not block here.
             cameraProvider = cameraProviderFuture.get()
                initFaceDetector()
            }, ContextCompat.getMainExecutor(context))
        }
    }

    /**
     * Builds a new detector and analyzer on every provider delivery, with only the performance
     * mode set.
     */
    private fun initFaceDetector() {
        val options = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .build()

        faceDetector = FaceDetection.getClient(options)

        faceAnalyzer = FaceDetectionAnalyzer(
            context!!,
            graphicOverlay,
            faceDetector,
            ::onFacesDetected,
            ::onFaceCropped,
            lensFacing
        )
        // Starting the camera only after the analyzer exists lets bindCameraUseCases attach it.
        startCamera()
    }

    /**
     * Returns null when no caller callback was set.
     */
    private fun onFacesDetected(faces: List<Face>): Unit? {
        val isEmpty = faces.isEmpty()
        // Clearing first means the overlay shows only this frame's faces; an empty list just
        // clears it.
        this.graphicOverlay.clearGraphics()
        if (!isEmpty) {
            for (i in faces.indices) {
                val face = faces[i]
                val g = FaceGraphic(graphicOverlay)
                graphicOverlay.addGraphic(g)
                g.updateFace(face)
            }
        }
        // A fresh mutable copy is passed each time, so the caller may modify it without touching
        // the detector's list.
        return onFaceDetected?.invoke(faces.toMutableList())
    }

    private fun onFaceCropped(croppedBitmap: Bitmap) {
        // Cropped faces are not used.
    }

    /**
     * Decodes the image at the Uri and rewrites it into photoFile as JPEG at quality 100; I/O
     * errors are printed, not propagated, and the stream is always closed.
     */
    fun saveBitmapToFile(selectedPhotoUri: Uri) {
        var out: FileOutputStream? = null
        try {
            // Decoding must finish before the stream opens, because in the capture flow the Uri
            // points at photoFile itself and FileOutputStream truncates it.
            val bitmap = loadBitmap(selectedPhotoUri)

            out = FileOutputStream(photoFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns at once; binding happens later when the provider future completes.
     */
    fun start() {
        requestCameraProvider()

    }

    /**
     * Stops only the analyzer; the bound camera use cases stay active.
     */
    fun stop() {
        faceAnalyzer?.stop()
    }

    private fun startCamera() {
        // lensFacing must be LENS_FACING_FRONT or
        // LENS_FACING_BACK.
        cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        cameraProvider?.let { cameraProvider ->
            preview?.let {
                // Unbinding the previous preview keeps repeated startCamera calls from leaving two
                // previews bound.
                cameraProvider.unbind(it)
            }

            preview = Preview.Builder().build()
            // With a null previewView the surface provider is null and no frames are displayed.
            preview?.setSurfaceProvider(previewView?.surfaceProvider)

            // Bind use cases to camera
            bindCameraUseCases()
        }
    }

     fun captureImage(onImageCaptured: (Uri) -> Unit, onImageCapturedFailed: (String) -> Unit) {
        // Each capture gets a new file; if imageCapture is not yet bound, neither callback runs.
        photoFile = createImageFile()
        // A file that cannot be made (storage full, say) fails the capture at once.
        val file = photoFile ?: return onImageCapturedFailed("Image file could not be created")
        imageCapture?.let { it ->
            val metadata = ImageCapture.Metadata()
            // Mirror image when using the front camera
            metadata.isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT

            // Create output options object which contains file + metadata
            val outputOptions = ImageCapture.OutputFileOptions.Builder(file)
                .setMetadata(metadata)
                .build()

            it.takePicture(
                outputOptions,
                backgroundExecutor,
                object : ImageCapture.OnImageSavedCallback {
                    override fun onError(exc: ImageCaptureException) {
                        // A null exception message arrives as the string "null".
                        onImageCapturedFailed(exc.message.toString())
                    }

                    @SuppressLint("RestrictedApi")
                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                        // The output options were built from a File, so this is a file Uri for
                        // photoFile.
                        val saveUri = output.savedUri
                        if (saveUri != null) {
                            saveBitmapToFile(saveUri)
                        } else {
                            Log.v("TAG", "onImageSaved: Failed to get image")
                            onImageCapturedFailed("Failed to get image")
                            return
                        }

                        // compressing image
                        try {
                            // On success photoFile points at the compressor's output; on failure
                            // the re-encoded original is kept and still returned.
                            photoFile = Compressor(context?.applicationContext).compressToFile(photoFile)
                        } catch (e: Exception) {
                            Log.e("Image_error","compression not done")
                        }

                        val savedUri = Uri.fromFile(photoFile)
                        // Preview and analysis stop after a capture while imageCapture stays
                        // bound; calling start() again rebinds them.
                        cameraProvider!!.unbind(preview, imageAnalysis)
                        onImageCaptured(savedUri)
                    }
                })
        }

    }

    companion object

}
