/*
 * Wraps CameraX setup for a face-capture screen. It builds preview, still-capture and analysis use
 * cases and hands each one to the CameraListener, which does the actual binding. startCamera runs
 * bindPreviewUseCase first because that step creates the cameraSelector, which bindAnalysisUseCase
 * reads with !!. Analysis frames arrive on the main executor in analyzeImage, which sizes the
 * overlay once per bind and then passes frames to the detector. takePhoto captures into a cache
 * file, rewrites and compresses it, unbinds preview and analysis, and reports the file Uri.
 */
package app.facecapture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.util.Log
import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import config.SdkConfig
import id.zelory.compressor.Compressor
import support.CodedException

/**
 * Builder must supply context, lensFacing and graphicOverlay; each is read with !!, so a missing one
 * throws NullPointerException during construction.
 */
class CameraController(builder: Builder) {

    val context: Context = builder.context!!
    private val previewView : PreviewView? =builder.previewView
    private val detectorType: String? = builder.detectorType
    private val lensFacing: Int = builder.lensFacing!!
    private val graphicOverlay : TorvenorGraphicOverlay =builder.graphicOverlay!!
    /**
     * Only bindPreviewUseCase assigns this. Calling bindAnalysisUseCase before it throws
     * NullPointerException at the !! in the listener call.
     */
    private var cameraSelector: CameraSelector?=null
    private val classificationMode: Int? = builder.classificationMode

    /**
     * This is nullable, but the bind methods and the analysis error path dereference it with !!,
     * so a controller without a listener fails there.
     */
    val cameraListener: CameraListener? = builder.cameraListener
    /**
     * When this is null, both bind methods skip their whole body without any error.
     */
    val cameraProvider: ProcessCameraProvider?=builder.cameraProvider
    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var imageCapture: ImageCapture? = null
    private var imageAnalyzer: ImageAnalyzer? = null

    /**
     * Set to true on every analysis bind, so the first frame after a rebind pushes the frame size
     * into the overlay once.
     */
    private var overlayPending: Boolean = false
    /**
     * Shared by takePhoto, saveImage and the capture callback. Each takePhoto call replaces it,
     * and the callback may later swap it for the compressed file.
     */
    private var photoFile :File? =null

    /**
     * Tears down the previous analysis and capture use cases and stops the old analyzer before
     * anything new is built. As a result, an invalid detectorType leaves the camera with neither
     * use case bound.
     */
    fun bindAnalysisUseCase() {
        cameraProvider?.also { cameraProvider ->
            imageAnalysis?.let { cameraProvider.unbind(it) }
            imageAnalyzer?.stop()
            imageCapture?.let { cameraProvider.unbind(it) }
            val imageProcessor: ImageAnalyzer? = try {
                // FACE_DETECTION yields a detector built from CameraPrefs options. NOT_REQUIRED
                // yields a null analyzer but still binds analysis; analyzeImage then skips
                // detection. Any other value throws and is caught below.
                when (detectorType)
                {
                    FACE_DETECTION -> {
                        val faceDetectorOptions = CameraPrefs.buildDetectorOptions(context, classificationMode)
                        FaceDetectorProcessor(
                            context,
                            faceDetectorOptions
                        )
                    }
                    NOT_REQUIRED -> {
                        Log.e("Acmekyc","Not_Required")
                        null
                    }
                    else -> throw IllegalStateException("Invalid model name")
                }
            } catch (e: Exception) {
                Log.e("Acmekyc", "Can not create image processor: $detectorType", e)
                // The lambda is inlined into also, so this return leaves bindAnalysisUseCase
                // itself. No capture or analysis use case is recreated.
                return
            }
            imageAnalyzer = imageProcessor

            // Setup for photo capture
            imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build()

            // Build and bind the camera use cases
            val analysisBuilder = ImageAnalysis.Builder()
            val targetResolution = CameraPrefs.getTargetAnalysisSize(context)
            // Used when CameraPrefs has no stored analysis size.
            analysisBuilder.setTargetResolution(targetResolution ?: Size(360, 480))
            imageAnalysis = analysisBuilder.build()
            // Set before the analyzer is attached, so no frame can run with stale overlay
            // dimensions.
            overlayPending = true
            imageAnalysis!!.setAnalyzer(
                ContextCompat.getMainExecutor(context),
                { imageProxy: ImageProxy -> analyzeImage(imageProxy) }
            )
            // The listener performs the bind. imageCapture and imageAnalysis were just built, so
            // their !! holds; cameraSelector depends on bindPreviewUseCase having run.
            cameraListener!!.bindUseCases(cameraProvider ,cameraSelector!!,imageCapture!!,imageAnalysis!!)
        }
    }

    /** Binds the preview use case. */
    fun bindPreviewUseCase() {
        Log.d("TAG", "bindPreviewUseCase: $cameraProvider $preview")
        // Rebuilt on each call from the fixed lensFacing, so every later bind targets the same
        // lens.
        cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        cameraProvider?.also { cameraProvider ->
            preview?.let { cameraProvider.unbind(it) }
            val previewBuilder = Preview.Builder()
            preview = previewBuilder.build()
            // previewView is optional in the Builder but required here; without it this throws
            // NullPointerException.
            preview?.setSurfaceProvider(previewView!!.surfaceProvider)
            cameraListener!!.bindPreview(cameraProvider,cameraSelector!!, preview!!)

        }

    }

    /**
     * For 0 or 180 degrees the overlay gets width and height as given. For 90 or 270 they are
     * swapped: a 640x480 frame rotated 90 gives an overlay source of 480x640. Front-lens frames
     * are marked flipped so drawn graphics mirror the preview.
     */
    private fun analyzeImage(imageProxy: ImageProxy) {

        if (overlayPending){
           val isImageFlipped = lensFacing== CameraSelector.LENS_FACING_FRONT
            if (imageProxy.imageInfo.rotationDegrees == 0 || imageProxy.imageInfo.rotationDegrees == 180) {
                graphicOverlay.setImageSourceInfo(
                    imageProxy.width,
                    imageProxy.height,
                    isImageFlipped)
            } else {
                graphicOverlay.setImageSourceInfo(
                    imageProxy.height,
                    imageProxy.width,
                    isImageFlipped
                )
            }
            overlayPending=false
        }
        try {
            // The NOT_REQUIRED check avoids the !! on the null analyzer. Only CodedException is
            // turned into a listener error; any other exception propagates out of the analyzer
            // callback.
            if(detectorType!=NOT_REQUIRED) imageAnalyzer!!.processImageProxy(imageProxy,graphicOverlay)

        } catch (e: CodedException) {
            cameraListener!!.onError(e.localizedMessage)
        }
    }

    /**
     * Order matters: preview binding creates the selector that analysis binding needs.
     */
    fun startCamera(){
        bindPreviewUseCase()
        bindAnalysisUseCase()
    }

    fun stopImageAnalyzer(){
        imageAnalyzer?.stop()
    }

    /** Creates a temporary JPEG file in the cache directory. */
    fun createImageFile(): File? {
        var photo: File?=null
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"

        try {
            val torvenorPath = File(context.cacheDir.path+File.separator+"acmekyc")


            if (!torvenorPath.exists()) {
                torvenorPath.mkdir()
             }
            photo = File.createTempFile(
                imageFileName, ".JPEG", torvenorPath
            )
        }catch (e:IOException){
            cameraListener?.onError(e.message)
        }
        return photo
    }

    /**
     * Decodes the image at the Uri and overwrites photoFile with it as JPEG at quality 100.
     * Failures are only printed, so callers cannot tell whether the rewrite happened.
     */
    fun saveImage(selectedPhotoUri: Uri) {
        var fileOutputStream: FileOutputStream? = null
        try {
            val bitmap: Bitmap = loadBitmap(selectedPhotoUri)
            fileOutputStream = FileOutputStream(photoFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)

          } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fileOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    @Throws(IOException::class)
    fun loadBitmap(uri: Uri): Bitmap {
        val imageDecoderSource = ImageDecoder.createSource(
            context.contentResolver,
            uri
        )
        // A sample size of 1 decodes at full resolution. The mutable flag allows the bitmap to be
        // changed after decoding.
        return ImageDecoder.decodeBitmap(
            imageDecoderSource
        ) { decoder: ImageDecoder, info: ImageDecoder.ImageInfo?, source: ImageDecoder.Source? -> decoder.setTargetSampleSize(1); decoder.setMutableRequired(true) }
     }

    /** Take Photo*/
    fun takePhoto() {
        // Assigned before the imageCapture check, so even a call that captures nothing replaces
        // the previous file reference.
        photoFile = createImageFile()

        // Get a stable reference of the modifiable image capture use case
        val imageCapture = imageCapture ?: return

        // Create output options object which contains file + metadata
        val metadata = ImageCapture.Metadata()
        // Tells CameraX to store front-lens captures mirrored, matching the flipped overlay used
        // in analysis.
        metadata.isReversedHorizontal = this.lensFacing== CameraSelector.LENS_FACING_FRONT
        // Without a file (createImageFile has reported why) no photo is taken.
        val outputOptions =  photoFile?.let {

 ImageCapture.OutputFileOptions.Builder(it).setMetadata(metadata).build()
        } ?: return

        // Setup image capture listener which is triggered after photo has
        // been taken
        imageCapture.takePicture(outputOptions,  ContextCompat.getMainExecutor(context),object : ImageCapture.OnImageSavedCallback {
            override fun onError(exc: ImageCaptureException) {
                Log.e("Acmekyc", "Photo capture failed: ${exc.message}", exc)
                cameraListener?.onError(exc.message)
            }

            // Runs on the main executor. It rewrites the file from the saved Uri, compresses it,
            // stops preview and analysis, and only then reports the result. This means the
            // listener always receives the final file.
            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                val savedUri = output.savedUri
                if (savedUri != null) {
                     saveImage(savedUri)
                }
                else {
                    Log.v("TAG", "onImageSaved: Failed to get image")
                }
                // compress photoFile
                try {
                    // On success photoFile points to the compressed file. On failure it keeps the
                    // uncompressed one, and the Uri below is built from that.
                    photoFile =  Compressor(context)
                        .compressToFile(photoFile!!)
                 }catch (e:Exception){
                     Log.e("Image_error","compression not done")
                 }
                val uri = Uri.fromFile(photoFile)
                // Only preview and analysis are unbound; imageCapture stays bound. Streaming
                // resumes only if startCamera or the bind methods run again.
                cameraProvider?.unbind(preview, imageAnalysis)
                cameraListener?.onPhotoSaved(uri)

            }

        })

    }

    /**
     * The controller never binds use cases itself. The host receives the provider, selector and
     * use cases and decides how to bind them.
     */
    interface CameraListener {
        fun onPhotoSaved(photoFile: Uri)
        fun onError(error: String?)
        fun bindPreview(cameraProvider:ProcessCameraProvider,cameraSelector: CameraSelector, preview: Preview )
        fun bindUseCases(cameraProvider:ProcessCameraProvider,cameraSelector: CameraSelector, imgCapture: ImageCapture,  imgAnalyzer: ImageAnalysis)
    }

    /**
     * Runs after the property initializers above. cameraLivePort is passed through as-is and may
     * be null if the Builder never set it.
     */
    init {
        CameraPrefs.configure(context, builder.cameraLivePort, SdkConfig.DEFAULT)
    }

    companion object {
        /**
         * detectorType must equal one of these strings exactly. Anything else, including null,
         * makes bindAnalysisUseCase log and return.
         */
        private const val FACE_DETECTION = "Face_Detection"
        private const val NOT_REQUIRED = "NOT_REQUIRED"
    }

    /**
     * Each setter stores its value and returns this Builder, so calls can be chained before build.
     */
    data class Builder(
        var context: Context? = null,
        var detectorType: String? = null,
        var lensFacing: Int? = null,
        var graphicOverlay: TorvenorGraphicOverlay? = null,
        var previewView : PreviewView? = null,
        var landmark: Int?=null,
        var  contourMode: Int? =null,
        var classificationMode: Int? =null,
        var  performanceMode  : Int? =null,
        var cameraProvider: ProcessCameraProvider? =null,
        var activity:  AppCompatActivity? =null,
        var cameraListener: CameraListener? =null,
        var cameraLivePort: Boolean? =null,
    ){

        fun setDetectorType(detectorType: String) =
            apply { this.detectorType = detectorType
            this }
        fun setLensFacing(lensFacing: Int) =
            apply { this.lensFacing = lensFacing
                this }
        fun setContext(context: Context) = apply { this.context = context
            this }
        fun setGraphicOverlay(graphicOverlay: TorvenorGraphicOverlay) = apply { this.graphicOverlay=graphicOverlay
            this
        }
        fun setPreviewView(previewView: PreviewView) = apply { this.previewView=previewView
            this
        }
        fun setClassificationMode(classificationMode: Int) = apply { this.classificationMode =classificationMode
            this
        }
        fun setCameraProvider(cameraProvider: ProcessCameraProvider) = apply { this.cameraProvider =cameraProvider
            this
        }
        fun setCameraListener( cameraListener: CameraListener) = apply { this.cameraListener =cameraListener
            this
        }
        fun setCameraLivePort(cameraLivePort: Boolean) = apply { this.cameraLivePort =cameraLivePort
            this
        }
        /**
         * Performs no checks. A missing context, lensFacing or graphicOverlay surfaces as
         * NullPointerException inside the CameraController constructor.
         */
        fun build() = CameraController(this)

        override fun toString(): String {
            return "Builder(context=$context, detectorType=$detectorType, lensFacing=$lensFacing, graphicOverlay=$graphicOverlay, previewView=$previewView, landmark=$landmark, contourMode=$contourMode, classificationMode=$classificationMode, performanceMode=$performanceMode, cameraProvider=$cameraProvider, mActivity=$activity, cameraListener=$cameraListener, isCameraLivePort=$cameraLivePort)"
        }

    }
}
