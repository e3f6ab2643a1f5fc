// Generated-code form: the view binding of res/layout/webview_error.xml (included as error_layout).
package databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import databinding.WebviewBinding.Companion.required
import res.R

/**
 * Views of the included error screen. The root itself is errorRoot, so getRoot and errorRoot
 * return the same view.
 */
class WebviewErrorBinding private constructor(
    val errorRoot: LinearLayout,
    val errorDetail: TextView,
    val errorHeading: TextView,
    val errorIcon: ImageView,
    val errorMessage: TextView,
    val retryButton: Button
) : ViewBinding {

    override fun getRoot(): LinearLayout = errorRoot

    companion object {
        @JvmStatic
        fun bind(rootView: View): WebviewErrorBinding {
            // Lookups search only within the included layout, through WebviewBinding's required
            // helper. A root that is not a LinearLayout, or a missing child, makes the whole web
            // screen's bind fail as well.
            return WebviewErrorBinding(
                rootView as LinearLayout,
                required(rootView, R.id.error_detail),
                required(rootView, R.id.error_heading),
                required(rootView, R.id.error_icon),
                required(rootView, R.id.error_message),
                required(rootView, R.id.retry_button)
            )
        }
    }
}
