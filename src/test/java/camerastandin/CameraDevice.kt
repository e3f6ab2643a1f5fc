/*
 * Replaces CameraX's camera hardware with Robolectric shadows that all read and write one State
 * object per test. The provider companion hands out the state's ProcessCameraProvider, and binding
 * records the selector and the use cases. analyze pushes a bitmap through the analyzer registered
 * on the shadowed ImageAnalysis, and both ImageCapture paths reuse the last bitmap shown. The
 * shadows reach the state only through the object's accessors, and those accessors rebuild it
 * whenever the Robolectric application changes, so bindings and settings never leak from one test
 * into the next.
 */
package camerastandin

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.LifecycleCameraProviderImpl
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.io.FileOutputStream
import java.util.concurrent.Executor
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Stands in for the camera device this machine lacks: Robolectric shadows of CameraX, so the code's
 * own CameraX calls run. The provider is ready at once, binding keeps the use cases in [bound],
 * [analyze] hands a frame to the bound ImageAnalysis's analyzer, and ImageCapture writes the last
 * frame as a JPEG (or reports [captureError]). State lasts one test. A test class names the shadows:
 * `@Config(shadows = [ShadowProviderCompanion::class, ShadowCameraProvider::class,
 * ShadowImageAnalysis::class, ShadowImageCapture::class, ShadowFileImageDecoder::class],
 * instrumentedPackages = ["androidx.camera"])` (the last shadow lets the code decode the saved photo).
 */
object CameraDevice {
    /**
     * The state of one test; because it also holds the provider, each test gets a new
     * ProcessCameraProvider as well.
     */
    private class State {
        val bound = mutableListOf<UseCase>()
        /**
         * Until analyze is called, a capture uses this blank 480 by 640 frame in the background
         * colour.
         */
        var frame: Bitmap = CameraFrames.empty(480, 640)
        var captureError: String? = null
        var selector: CameraSelector? = null
        /**
         * The provider is built by reflection around a fresh LifecycleCameraProviderImpl; its
         * binding methods are shadowed below, so they work on this state.
         */
        val provider: ProcessCameraProvider = ReflectionHelpers.callConstructor(ProcessCameraProvider::class.java,
            ClassParameter.from(LifecycleCameraProviderImpl::class.java, LifecycleCameraProviderImpl()))
    }

    /**
     * The application that the current state belongs to.
     */
    private var owner: Context? = null
    private var current = State()

    private fun state(): State {
        val application = RuntimeEnvironment.getApplication()
        // Robolectric creates a new application for each test, so a change of identity here marks
        // a new test and discards the old state.
        if (application !== owner) { owner = application; current = State() }
        return current
    }

    /** The use cases bound now, in the order they were bound (video use cases land here too). */
    val bound: List<UseCase> get() = state().bound
    val selector: CameraSelector? get() = state().selector
    val provider: ProcessCameraProvider get() = state().provider

    /** When set, each capture fails with this message. */
    var captureError: String?
        get() = state().captureError
        set(value) { state().captureError = value }

    /** Shows [upright] to the camera and hands it, as a frame, to the analyzer of the last bound ImageAnalysis. */
    fun analyze(upright: Bitmap, rotationDegrees: Int = 0): CameraFrames.Frame {
        state().frame = upright
        val frame = CameraFrames.frame(upright, rotationDegrees)
        // Throws NoSuchElementException if no ImageAnalysis is bound; if several are bound, the
        // last one gets the frame.
        val analysis = Shadow.extract<ShadowImageAnalysis>(state().bound.filterIsInstance<ImageAnalysis>().last())
        // The analyzer runs on the executor that the code passed to setAnalyzer, so its result may
        // appear only after that executor runs the task. The !! fails if setAnalyzer was never
        // called, or if clearAnalyzer ran since.
        analysis.executor!!.execute { analysis.analyzer!!.analyze(frame) }
        return frame
    }

    /**
     * This camera is returned from every bind; asking it for controls, info or config throws, so
     * any code that needs them fails loudly in tests.
     */
    private val camera = object : Camera {
        override fun getCameraControl() = throw UnsupportedOperationException("no camera controls here")
        override fun getCameraInfo() = throw UnsupportedOperationException("no camera info here")
        override fun getExtendedConfig() = throw UnsupportedOperationException("no camera config here")
    }

    @Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider\$Companion", isInAndroidSdk = false)
    class ShadowProviderCompanion {
        /**
         * Every call, whatever the context, returns an already completed future holding this
         * test's provider.
         */
        @Implementation
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(provider)
    }

    @Implements(ProcessCameraProvider::class, isInAndroidSdk = false)
    class ShadowCameraProvider {
        @Implementation
        fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
            state().selector = selector
            state().bound.addAll(useCases)
            return camera
        }

        @Implementation
        fun unbind(vararg useCases: UseCase?) { state().bound.removeAll(useCases.toSet()) }

        @Implementation
        fun unbindAll() = state().bound.clear()

        @Implementation
        fun isBound(useCase: UseCase) = useCase in state().bound
    }

    @Implements(ImageAnalysis::class, isInAndroidSdk = false)
    class ShadowImageAnalysis {
        /**
         * Public so that analyze can reach the executor and the analyzer through Shadow.extract.
         */
        var executor: Executor? = null
        var analyzer: ImageAnalysis.Analyzer? = null

        @Implementation
        fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
            this.executor = executor
            this.analyzer = analyzer
        }

        @Implementation
        fun clearAnalyzer() { analyzer = null }
    }

    @Implements(ImageCapture::class, isInAndroidSdk = false)
    class ShadowImageCapture {
        @Implementation
        fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback) {
            // captureError is read once per capture; a failure is delivered through the executor,
            // just like a success, and nothing is written.
            val error = captureError
            if (error != null) {
                executor.execute { callback.onError(ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, error, null)) }
                return
            }
            val file = options.file
            // A file output gives a file Uri; otherwise a MediaStore collection gets a new row
            // through the content resolver. A request that only gives an output stream leaves the
            // Uri null.
            val uri: Uri? = file?.let { Uri.fromFile(it) }
                ?: options.saveCollection?.let { options.contentResolver!!.insert(it, options.contentValues) }
            // The output is chosen in order: the given stream, then the file, then the row just
            // inserted, which must exist for this last case.
            val out = options.outputStream ?: file?.let { FileOutputStream(it) } ?: options.contentResolver!!.openOutputStream(uri!!)!!
            // use closes the stream after the last analyzed frame is written as a JPEG at quality
            // 95.
            out.use { state().frame.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            executor.execute { callback.onImageSaved(ImageCapture.OutputFileResults(uri)) }
        }

        @Implementation
        fun takePicture(executor: Executor, callback: ImageCapture.OnImageCapturedCallback) {
            // The in-memory capture returns the last shown bitmap as a frame with rotation 0.
            val frame = CameraFrames.frame(state().frame)
            executor.execute { callback.onCaptureSuccess(frame) }
        }
    }
}
