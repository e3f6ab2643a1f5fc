/*
 * Rotates a bitmap clockwise in quarter turns by copying its pixels into a new ARGB_8888 bitmap
 * whose width and height swap for odd turns.
 */
package imaging

import android.graphics.Bitmap

object BitmapRotator {
    /** Returns the bitmap turned clockwise by the given multiple of 90 degrees. */
    fun rotate(bitmap: Bitmap, degrees: Float): Bitmap {
        // Normalises to 0–3 turns and truncates partial turns: -90 gives -1, then (-1 % 4 + 4) % 4
        // = 3; 135 gives 1.
        val turns = ((degrees.toInt() / 90) % 4 + 4) % 4
        if (turns == 0) return bitmap
        val w = bitmap.width
        val h = bitmap.height
        val source = IntArray(w * h)
        bitmap.getPixels(source, 0, w, 0, 0, w, h)
        val outW = if (turns == 2) w else h
        val outH = if (turns == 2) h else w
        val out = IntArray(w * h)
        for (y in 0 until h) for (x in 0 until w) {
            val (nx, ny) = when (turns) {
                1 -> (h - 1 - y) to x
                2 -> (w - 1 - x) to (h - 1 - y)
                else -> y to (w - 1 - x)
            }
            out[ny * outW + nx] = source[y * w + x]
        }
        return Bitmap.createBitmap(out, outW, outH, Bitmap.Config.ARGB_8888)
    }
}
