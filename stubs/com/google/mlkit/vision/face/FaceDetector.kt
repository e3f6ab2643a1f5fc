// Stand-in for ML Kit's FaceDetector (com.google.mlkit:face-detection is not served): a plain
// colour rule, not a model. A face is a connected patch of skin-toned pixels at least minFaceSize
// of the image width wide; dark pixels inside it are its features: the eyes in the upper half (their
// centre gives the head angles), the mouth in the lower third (its width gives the smile).
package com.google.mlkit.vision.face

import android.graphics.Color
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.util.ArrayDeque
import kotlin.math.max
import kotlin.math.min

/**
 * Only minFaceSize and classificationMode are read; the performance, landmark and tracking options
 * change nothing here, while ML Kit honours them.
 */
class FaceDetector internal constructor(private val options: FaceDetectorOptions) : java.io.Closeable {
    private var closed = false

    fun process(image: InputImage): Task<List<Face>> {
        if (closed) return Tasks.forException(IllegalStateException("This detector is already closed!"))
        // Detection runs on the calling thread and returns an already completed task, whereas ML
        // Kit runs it in the background and completes the task later.
        return Tasks.forResult(detect(upright(image)))
    }

    override fun close() {
        closed = true
    }

    /** The image's pixels turned upright, row by row. */
    private fun upright(image: InputImage): Upright {
        val w = image.bitmap.width
        val h = image.bitmap.height
        val source = IntArray(w * h)
        image.bitmap.getPixels(source, 0, w, 0, 0, w, h)
        val turns = ((image.rotationDegrees / 90) % 4 + 4) % 4
        if (turns == 0) return Upright(source, w, h)
        val outW = if (turns == 2) w else h
        val out = IntArray(w * h)
        for (y in 0 until h) for (x in 0 until w) {
            val (nx, ny) = when (turns) {
                1 -> (h - 1 - y) to x
                2 -> (w - 1 - x) to (h - 1 - y)
                else -> y to (w - 1 - x)
            }
            out[ny * outW + nx] = source[y * w + x]
        }
        return Upright(out, outW, w * h / outW)
    }

    private class Upright(val pixels: IntArray, val width: Int, val height: Int)

    private fun detect(image: Upright): List<Face> {
        val width = image.width
        val height = image.height
        val pixels = image.pixels
        val seen = BooleanArray(width * height)
        val faces = ArrayList<Face>()
        val step = max(1, min(width, height) / 120)
        for (y in 0 until height step step) for (x in 0 until width step step) {
            val start = y * width + x
            if (seen[start] || !isSkin(pixels[start])) continue
            val box = Rect(x, y, x + 1, y + 1)
            val queue = ArrayDeque<Int>().apply { add(start) }
            seen[start] = true
            while (queue.isNotEmpty()) {
                val p = queue.poll()!!
                val px = p % width
                val py = p / width
                box.union(px, py, min(px + step, width), min(py + step, height))
                for ((nx, ny) in arrayOf(px - step to py, px + step to py, px to py - step, px to py + step)) {
                    if (nx < 0 || ny < 0 || nx >= width || ny >= height) continue
                    val n = ny * width + nx
                    if (!seen[n] && isSkin(pixels[n])) {
                        seen[n] = true
                        queue.add(n)
                    }
                }
            }
            if (box.width() >= options.minFaceSize * width && box.height() >= options.minFaceSize * width) {
                faces.add(describe(box, pixels, width))
            }
        }
        return faces
    }

    private fun describe(box: Rect, pixels: IntArray, width: Int): Face {
        val midX = box.centerX()
        val eyeBottom = box.top + box.height() / 2
        val mouthTop = box.bottom - box.height() / 3
        var leftDark = 0; var rightDark = 0; var sumX = 0L; var sumY = 0L
        var mouthLeft = Int.MAX_VALUE; var mouthRight = Int.MIN_VALUE
        for (y in box.top until box.bottom) for (x in box.left until box.right) {
            if (!isDark(pixels[y * width + x])) continue
            if (y < eyeBottom) {
                if (x < midX) leftDark++ else rightDark++
                sumX += x; sumY += y
            } else if (y >= mouthTop) {
                mouthLeft = min(mouthLeft, x); mouthRight = max(mouthRight, x)
            }
        }
        val eyes = leftDark + rightDark
        // Eyes centred at 40% of the face height with no turn give 0 degrees; a shift by half the face gives 90.
        val yaw = if (eyes == 0) 0f else (sumX.toFloat() / eyes - midX) / (box.width() / 2f) * 90f
        val pitch = if (eyes == 0) 0f else (box.top + box.height() * 0.4f - sumY.toFloat() / eyes) / (box.height() / 2f) * 90f
        val quarter = max(1, box.width() * box.height() / 8)
        val classify = options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL
        // An eye covering a fiftieth of its quarter of the face counts as wide open.
        fun openness(dark: Int) = min(1f, dark * 50f / quarter)
        val mouthWidth = if (mouthRight < mouthLeft) 0 else mouthRight - mouthLeft + 1
        // A mouth half as wide as the face is a full smile.
        val smile = min(1f, mouthWidth * 2f / box.width())
        return Face(
            Rect(box), pitch, yaw,
            if (classify) smile else null,
            if (classify) openness(rightDark) else null,
            if (classify) openness(leftDark) else null
        )
    }

    private fun isSkin(color: Int): Boolean {
        val r = Color.red(color); val g = Color.green(color); val b = Color.blue(color)
        return r > 95 && g > 40 && b > 20 && max(r, max(g, b)) - min(r, min(g, b)) > 15 && r - g > 15 && r > b
    }

    private fun isDark(color: Int): Boolean =
        Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 60_000
}
