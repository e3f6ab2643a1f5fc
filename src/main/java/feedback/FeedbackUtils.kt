/*
 * Plays a confirm haptic on the activity's decor view; a missing window or decor view skips it
 * silently.
 */
package feedback

import android.view.HapticFeedbackConstants
import androidx.appcompat.app.AppCompatActivity

object FeedbackUtils {
    /** A short haptic tap telling the user a liveness step was seen. */
    fun notifyStepCompleted(activity: AppCompatActivity) {
        activity.window?.decorView?.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
    }
}
