// Generated-code form: the view binding of res/layout/webview.xml.
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import `in`.torvenor.sdk.gateway.ui.custom.TorvenorLinearProgress
import res.R

/**
 * Holds the web screen's views, looked up once by bind. The nested error screen is held as its own
 * binding rather than as a bare view.
 */
class WebviewBinding private constructor(
    private val rootView: RelativeLayout,
    val errorLayout: WebviewErrorBinding,
    val loadingView: LinearLayout,
    val loadingMessage: TextView,
    val popupContainer: RelativeLayout,
    val progressBar: TorvenorLinearProgress,
    val progressView: View,
    val statusIndicator: LinearLayout,
    val statusText: TextView,
    val swipeRefresh: SwipeRefreshLayout,
    val webView: WebView
) : ViewBinding {

    override fun getRoot(): RelativeLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): WebviewBinding {
            // The root is inflated with the parent so it gets layout params, but it is not
            // attached here. It is attached afterwards only when asked and a parent exists, and
            // bind then resolves every view.
            val root = inflater.inflate(R.layout.webview, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): WebviewBinding {
            // The root cast throws ClassCastException unless the layout's root is a
            // RelativeLayout. Each required call takes its type from the matching constructor
            // parameter, so a view of another type also fails the cast.
            return WebviewBinding(
                rootView as RelativeLayout,
                WebviewErrorBinding.bind(required(rootView, R.id.error_layout)),
                required(rootView, R.id.loading_view),
                required(rootView, R.id.loading_message),
                required(rootView, R.id.popup_container),
                required(rootView, R.id.progress_bar),
                required(rootView, R.id.progress_view),
                required(rootView, R.id.status_indicator),
                required(rootView, R.id.status_text),
                required(rootView, R.id.swipe_refresh),
                required(rootView, R.id.web_view)
            )
        }

        /**
         * findViewById searches the root and its whole subtree. When nothing is found, the
         * exception names the id's resource name, and looking up that name throws in turn if the
         * id is not a resource.
         */
        internal fun <T : View> required(rootView: View, id: Int): T =
            rootView.findViewById(id) ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(id)
            )
    }
}
