/*
 * Shadows CameraX's Recorder so that a recording runs with no camera or encoder. start remembers
 * the one active PendingRecording and whether its VideoCapture is bound; stop chooses the outcome
 * and, on success, writes a small MP4. Events are made through VideoRecordEvent's static factories
 * by reflection, then delivered to the listener and on the executor read from the
 * PendingRecording's private fields, so they reach the code's own listener as CameraX events
 * would. The companion holds the recording id counter, the failure to inject, which is tied to the
 * current application, and a helper that shows an activity's window.
 */
package camerastandin

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import androidx.camera.video.AudioStats
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.OutputOptions
import androidx.camera.video.OutputResults
import androidx.camera.video.PendingRecording
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.RecordingStats
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.util.Consumer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.Executor

/**
 * The camera this machine lacks, recording: CameraX's Recorder has no camera or encoder here, so a
 * started recording sends Start, and on stop() or close() a small MP4 (its header holding the recorded
 * length) is written where the recording was asked to go (a file, or a MediaStore row whose Uri reads
 * the file back), followed by Finalize with that Uri. [failNext] makes the next recording fail instead.
 * As in CameraX, a recording starts only while its VideoCapture is bound ([CameraDevice.bound]); one
 * stopped before it started ends in a Finalize with ERROR_NO_VALID_DATA.
 * A test class adds it to the `@Config` shadows named in [CameraDevice].
 */
@Implements(Recorder::class, isInAndroidSdk = false)
class Recordings {
    /**
     * The Recorder this shadow belongs to, compared against the output of each bound VideoCapture.
     */
    @RealObject private lateinit var recorder: Recorder
    /**
     * The recording in progress; null means the recorder is idle.
     */
    private var active: PendingRecording? = null
    private var started = false
    private var startedAt = 0L

    @Implementation
    fun start(pending: PendingRecording): Recording {
        // A second start before stop throws IllegalStateException.
        check(active == null) { "A recording is already in progress" }
        active = pending
        startedAt = SystemClock.elapsedRealtimeNanos()
        // A recording counts as started only if a bound VideoCapture outputs to this same
        // recorder; otherwise no Start event is sent, and stop reports that there is no data.
        started = CameraDevice.bound.any { it is VideoCapture<*> && it.output === recorder }
        if (started) send(pending, "start", stats(0, 0))
        // Recording.from is called by reflection with the pending recording and the next id; the
        // counter is pre-incremented, so the first id is 1.
        return ReflectionHelpers.callStaticMethod(Recording::class.java, "from",
            ClassParameter(PendingRecording::class.java, pending), ClassParameter(Long::class.javaPrimitiveType, ++ids))
    }

    @Implementation
    fun stop(recording: Recording, error: Int, cause: Throwable?) {
        // A stop with nothing active does nothing, so a second stop, or a close after stop, sends
        // no second Finalize.
        val pending = active ?: return
        active = null
        val nanos = SystemClock.elapsedRealtimeNanos() - startedAt
        // Order of precedence: a recording that never started gives ERROR_NO_VALID_DATA and leaves
        // failNext untouched; otherwise failNext, if set, is used up here and gives
        // ERROR_ENCODING_FAILED with it as the cause.
        val failure = if (!started) VideoRecordEvent.Finalize.ERROR_NO_VALID_DATA to
            RuntimeException("Recording was stopped before any data could be produced.")
        else failNext.also { failNext = null }?.let { VideoRecordEvent.Finalize.ERROR_ENCODING_FAILED to it }
        if (failure != null) {
            // A failed recording writes no file and reports Uri.EMPTY and zero bytes.
            send(pending, "finalizeWithError", stats(nanos, 0), outputResults(Uri.EMPTY), failure)
            return
        }
        // The clip length is the elapsed time in whole milliseconds; for example, 13 s of advanced
        // clock gives 13000. The stats report the elapsed nanoseconds and the MP4's size, which is
        // always 140 bytes.
        val bytes = mp4(nanos / 1_000_000)
        send(pending, "finalize", stats(nanos, bytes.size.toLong()), outputResults(write(pending, bytes)))
    }

    /** Writes the clip where the options point; returns its Uri. */
    private fun write(pending: PendingRecording, bytes: ByteArray): Uri {
        val options = pending.field<OutputOptions>("outputOptions")
        if (options is FileOutputOptions) {
            // writeBytes replaces any content the file already had.
            options.file.writeBytes(bytes)
            return Uri.fromFile(options.file)
        }
        // Any other OutputOptions type fails this cast with ClassCastException.
        options as MediaStoreOutputOptions
        val uri = options.contentResolver.insert(options.collectionUri, options.contentValues)!!
        // Without a display name, the file is named after the id counter, for example 3.mp4 after
        // the third start.
        val name = options.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "$ids.mp4"
        // The bytes are kept in the app's external Movies directory. The shadow resolver is told
        // to write and read that file for the new row's Uri, so code that opens the Uri gets the
        // clip back.
        val file = File(pending.field<Context>("applicationContext").getExternalFilesDir(Environment.DIRECTORY_MOVIES), name)
        val resolver = shadowOf(options.contentResolver)
        resolver.registerOutputStreamSupplier(uri) { FileOutputStream(file) }
        resolver.registerInputStreamSupplier(uri) { FileInputStream(file) }
        // The bytes are written through the resolver rather than straight to the file, so the
        // supplier just registered is exercised the way the code under test would exercise it.
        options.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
        return uri
    }

    private fun send(pending: PendingRecording, kind: String, stats: RecordingStats, results: OutputResults? = null,
                     error: Pair<Int, Throwable>? = null) {
        // Output options and stats are always the first two factory arguments; results, then error
        // code and cause, are appended only when given. That list of arguments has to match the
        // parameters of the factory named by kind: start, finalize or finalizeWithError.
        val params = mutableListOf(ClassParameter(OutputOptions::class.java, pending.field("outputOptions")),
            ClassParameter(RecordingStats::class.java, stats))
        if (results != null) params += ClassParameter(OutputResults::class.java, results)
        if (error != null) params += listOf(ClassParameter(Int::class.javaPrimitiveType, error.first),
            ClassParameter(Throwable::class.java, error.second))
        val event = ReflectionHelpers.callStaticMethod<VideoRecordEvent>(VideoRecordEvent::class.java, kind, *params.toTypedArray())
        // The event goes to the PendingRecording's own listener, on its own executor.
        pending.field<Executor>("listenerExecutor").execute { pending.field<Consumer<VideoRecordEvent>>("eventListener").accept(event) }
    }

    private fun stats(nanos: Long, bytes: Long): RecordingStats {
        // Every recording reports the same audio stats: active state and no error.
        val audio = ReflectionHelpers.callStaticMethod<AudioStats>(AudioStats::class.java, "of",
            ClassParameter(Int::class.javaPrimitiveType, AudioStats.AUDIO_STATE_ACTIVE), ClassParameter(Throwable::class.java, null),
            ClassParameter(Double::class.javaPrimitiveType, 0.0), ClassParameter(Long::class.javaPrimitiveType, 0L))
        return ReflectionHelpers.callStaticMethod(RecordingStats::class.java, "of", ClassParameter(Long::class.javaPrimitiveType, nanos),
            ClassParameter(Long::class.javaPrimitiveType, bytes), ClassParameter(AudioStats::class.java, audio))
    }

    private fun outputResults(uri: Uri): OutputResults =
        ReflectionHelpers.callStaticMethod(OutputResults::class.java, "of", ClassParameter(Uri::class.java, uri))

    /** An MP4 with no tracks: the ftyp box and a movie header giving [millis] as its length. */
    private fun mp4(millis: Long): ByteArray = java.io.ByteArrayOutputStream().also { buffer ->
        DataOutputStream(buffer).run {
            box(24, "ftyp") { writeBytes("isom"); writeInt(0x200); writeBytes("isommp42") }
            box(116, "moov") {
                box(108, "mvhd") {
                    writeInt(0); writeInt(0); writeInt(0); writeInt(1000); writeInt(millis.toInt())
                    writeInt(0x10000); writeShort(0x100); write(ByteArray(10))
                    for (m in intArrayOf(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)) writeInt(m)
                    write(ByteArray(24)); writeInt(1)
                }
            }
        }
    }.toByteArray()

    /**
     * Reads a private field of PendingRecording by name through reflection and casts it to T
     * without a check, so a wrong name or type fails only at run time.
     */
    private fun <T> PendingRecording.field(name: String): T = ReflectionHelpers.getField(this, name)

    private fun DataOutputStream.box(size: Int, type: String, body: DataOutputStream.() -> Unit) {
        // Writes a 4-byte size and a 4-byte type, where writeBytes keeps the low byte of each
        // char, then the body; the size is never checked against what the body writes.
        writeInt(size); writeBytes(type); body()
    }

    companion object {
        /**
         * Shared by every Recorder shadow and raised once per start.
         */
        private var ids = 0L

        /**
         * Shows [activity]'s window as the window manager does on a device (Robolectric's window session
         * adds it hidden), so views that run only in a visible window, such as a Chronometer, run.
         */
        fun showWindow(activity: Activity) {
            // dispatchAppVisibility(true) is called by reflection on the decor view's parent, the
            // view root. The main looper is then idled so the visibility and layout work it queues
            // runs before the test goes on.
            ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView.parent, "dispatchAppVisibility",
                ClassParameter(Boolean::class.javaPrimitiveType, true))
            shadowOf(Looper.getMainLooper()).idle()
        }

        /**
         * The failure is kept together with the application it was set under; the getter returns
         * it only while that same application is current, so a failure set in one test is ignored
         * in the next.
         */
        private var failure: Pair<Context, Throwable>? = null

        /** Set by a test: the next recording of this test ends in a Finalize with this cause (encoding failed). */
        var failNext: Throwable?
            get() = failure?.takeIf { it.first === RuntimeEnvironment.getApplication() }?.second
            set(value) { failure = value?.let { RuntimeEnvironment.getApplication() to it } }
    }
}
