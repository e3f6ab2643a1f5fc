/*
 * Keeps one inflated view for a fragment: the first call inflates it, and later calls hand back
 * the same view, detached from its old parent, so it can be added again.
 */
package `in`.torvenor.sdk.gateway.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

@Keep
open class BaseFragment(@LayoutRes contentLayoutId: Int) : Fragment(contentLayoutId) {
    private var rootView: View? = null
    var hasInitializedRootView = false

    // Inflates the view once and reuses it, detaching it from any previous parent.
    fun getPersistentView(inflater: LayoutInflater?, container: ViewGroup?, layout: Int): View? {

        if (rootView == null) {
            // Later calls ignore the layout argument; a null inflater leaves rootView null, so the
            // next call tries to inflate again.
            rootView = inflater?.inflate(layout, container, false)
        } else {
            when (val parent = rootView?.parent) {
                is ViewGroup -> parent
                else -> {
                    null
                }
            }?.removeView(rootView)
        }
        return rootView
    }
}
