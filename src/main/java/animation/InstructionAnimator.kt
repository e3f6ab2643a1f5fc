/*
 * Rotates the arrow view between 180 and 0 degrees over 200 ms. Each call first snaps the view to
 * its start angle, so the animation always runs the full half-turn.
 */
package animation

import android.view.View

/** Shows and hides the arrow that expands or collapses the instructions. */
object InstructionAnimator {
    private const val DURATION_MS = 200L

    fun animateExpand(view: View) {
        view.rotation = 180f
        view.animate().rotation(0f).setDuration(DURATION_MS).start()
    }

    fun animateCollapse(view: View) {
        view.rotation = 0f
        view.animate().rotation(180f).setDuration(DURATION_MS).start()
    }
}
