/*
 * A single shared instance relays detection results to at most one listener; when no listener is
 * set, results are dropped.
 */
package liveness

import com.google.mlkit.vision.face.Face

/** Hands each detection result from the face processor to the screen that listens. */
class FacePositionMonitor private constructor() {
    interface Listener {
        fun onFacesDetected(faces: List<Face>)

        fun onFacePositionReset()
    }

    private var listener: Listener? = null

    /**
     * Replaces any previous listener; null detaches it.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun onFacesDetected(faces: List<Face>) {
        listener?.onFacesDetected(faces)
    }

    /**
     * A failed detection reaches the listener as onFacePositionReset.
     */
    fun onDetectionFailed() {
        listener?.onFacePositionReset()
    }

    companion object {
        private val instance = FacePositionMonitor()

        @JvmStatic
        fun getInstance(): FacePositionMonitor = instance
    }
}
