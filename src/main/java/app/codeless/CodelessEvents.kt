/*
 * Wraps click and item-click listeners on host views so that each click first runs whatever
 * listener the view already had and then logs an app event described by an EventBinding. The
 * event's parameters are extracted from the root and host views and normalized on the calling
 * thread, and only the AppEventsLogger call is moved to the FacebookSdk executor. The listeners
 * hold both views weakly, so a listener does not keep a view alive; once either view is collected,
 * clicks still reach the original listener but nothing is logged.
 */
package app.codeless

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.facebook.appevents.AppEventsLogger
import com.facebook.appevents.codeless.internal.EventBinding
import com.facebook.appevents.codeless.internal.ViewHierarchy
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import util.ValueParser
import java.lang.ref.WeakReference

object CodelessEvents {
    @JvmStatic
    fun createClickListener(
        mapping: EventBinding, rootView: View, hostView: View
    ): ClickListener? {
        // Once CrashShieldHandler flags this class, the factories return null and logging does nothing.
        // Throwables are reported rather than thrown into the host view code.
        if (CrashShieldHandler.isObjectCrashing(CodelessEvents::class.java)) return null
        // The wrapped listener is read when the object is built, so a listener set on the view
        // after this call is not forwarded to.
        return try {
            ClickListener(mapping, rootView, hostView)
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, CodelessEvents::class.java)
            null
        }
    }

    @JvmStatic
    fun createItemClickListener(
        mapping: EventBinding, rootView: View, hostView: AdapterView<*>
    ): ItemClickListener? {
        if (CrashShieldHandler.isObjectCrashing(CodelessEvents::class.java)) return null
        return try {
            // Here the previous listener is taken directly from the AdapterView's
            // onItemClickListener property at construction.
            ItemClickListener(mapping, rootView, hostView)
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, CodelessEvents::class.java)
            null
        }
    }

    @JvmStatic
    fun logEvent(mapping: EventBinding, rootView: View, hostView: View) {
        if (CrashShieldHandler.isObjectCrashing(CodelessEvents::class.java)) return
        try {
            val eventName = mapping.eventName
            // Parameters are built and adjusted before the hand-off, so the view tree is read on
            // the caller's thread and only the finished Bundle crosses to the executor.
            val parameters = ParameterExtractor.getParameters(mapping, rootView, hostView)
            processParameters(parameters)
            FacebookSdk.getExecutor().execute { logEventInternal(eventName, parameters) }
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, CodelessEvents::class.java)
        }
    }

    /**
     * Runs on the executor, and a new logger is created from the application context for each
     * event rather than one being held.
     */
    private fun logEventInternal(eventName: String, parameters: Bundle) {
        if (CrashShieldHandler.isObjectCrashing(CodelessEvents::class.java)) return
        try {
            val context = FacebookSdk.getApplicationContext()
            AppEventsLogger.newLogger(context).logEvent(eventName, parameters)
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, CodelessEvents::class.java)
        }
    }

    /**
     * Normalizes the Bundle in place: a "_valueToSum" string is replaced by the Double that
     * ValueParser returns for it, and stays a string when that result is null. The
     * "_is_fb_codeless" marker is added in every case, overwriting any earlier value under that
     * key.
     */
    fun processParameters(parameters: Bundle) {
        if (CrashShieldHandler.isObjectCrashing(this)) return
        try {
            val value = parameters.getString("_valueToSum")
            value?.let { ValueParser.parseValue(it) }?.let { parameters.putDouble("_valueToSum", it) }
            parameters.putString("_is_fb_codeless", "1")
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this)
        }
    }

    class ClickListener(
        mapping: EventBinding, rootView: View, hostView: View
    ) : View.OnClickListener {
        private var originalListener: View.OnClickListener? = null
        private var eventBinding: EventBinding? = mapping
        /**
         * Weak references let the host and root views be garbage collected while this listener is
         * still attached.
         */
        private var hostView: WeakReference<View>? = WeakReference(hostView)
        private var rootView: WeakReference<View>? = WeakReference(rootView)
        private var enabled = true

        init {
            originalListener = ViewHierarchy.getExistingOnClickListener(hostView)
        }

        fun isEnabled(): Boolean {
            return enabled
        }

        override fun onClick(view: View) {
            if (CrashShieldHandler.isObjectCrashing(this)) return
            try {
                // The previous listener runs first and runs even when the views are gone, so
                // wrapping keeps the app's own click handling.
                originalListener?.onClick(view)
                val rootView: View? = rootView?.get()
                val hostView: View? = hostView?.get()
                if (rootView == null || hostView == null) {
                    return
                }
                // eventBinding is only assigned from the non-null constructor argument, so this
                // cast does not fail.
                logEvent(eventBinding as EventBinding, rootView, hostView)
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, this)
            }
        }
    }

    class ItemClickListener(
        mapping: EventBinding, rootView: View, hostView: AdapterView<*>
    ) : AdapterView.OnItemClickListener {
        private var originalListener: AdapterView.OnItemClickListener? = null
        private var eventBinding: EventBinding = mapping
        private var hostView: WeakReference<AdapterView<*>>? = WeakReference(hostView)
        private var rootView: WeakReference<View>? = WeakReference(rootView)
        private var enabled = true

        init {
            originalListener = hostView.onItemClickListener
        }

        fun isEnabled(): Boolean {
            return enabled
        }

        override fun onItemClick(
            adapterView: AdapterView<*>?, view: View, position: Int, id: Long
        ) {
            // Unlike onClick this method has no CrashShieldHandler check of its own; the logging
            // step is still shielded inside logEvent, but an exception from the original listener
            // reaches the caller.
            originalListener?.onItemClick(adapterView, view, position, id)
            val rootView: View? = rootView?.get()
            val hostView: AdapterView<*>? = hostView?.get()
            if (rootView == null || hostView == null) {
                return
            }
            logEvent(eventBinding, rootView, hostView)
        }
    }
}
