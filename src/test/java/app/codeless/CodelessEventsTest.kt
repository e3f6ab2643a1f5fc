/*
 * Tests codeless event wrappers: wrapped click listeners must still run the app's own listener and
 * then schedule one logging task, and processParameters must turn a price text in _valueToSum into
 * a number and add the codeless marker. Logging tasks are captured instead of run, so the test
 * counts them and never logs.
 */
package app.codeless

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import com.facebook.FacebookSdk
import com.facebook.appevents.codeless.internal.EventBinding
import com.facebook.appevents.codeless.internal.ParameterComponent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CodelessEventsTest {

    /**
     * One mapping for both tests, with a single _valueToSum parameter of "12.50".
     */
    private val mapping = EventBinding(
        "purchase", EventBinding.MappingMethod.MANUAL, EventBinding.ActionType.CLICK, "1.0",
        emptyList(), listOf(ParameterComponent(JSONObject().put("name", "_valueToSum").put("value", "12.50"))),
        "", "absolute", "MainActivity"
    )

    @Test
    fun wrappedListenersRunTheHostListenerAndLogTheEvent() {
        val scheduled = mutableListOf<Runnable>()
        // The executor only collects tasks, so scheduled.size counts logging requests.
        FacebookSdk.setExecutor { scheduled.add(it) }
        val context = RuntimeEnvironment.getApplication()
        val root = FrameLayout(context)
        val button = View(context)
        val list = ListView(context)
        root.addView(button)
        root.addView(list)
        val clicks = mutableListOf<String>()
        button.setOnClickListener { clicks.add("button") }
        list.setOnItemClickListener { _, _, position, _ -> clicks.add("item $position") }

        // Wrapping happens after the host listeners are set, so the wrappers must find and call
        // those listeners.
        button.setOnClickListener(CodelessEvents.createClickListener(mapping, root, button))
        list.onItemClickListener = CodelessEvents.createItemClickListener(mapping, root, list)
        button.performClick()
        // The item listener is called directly at position 2 instead of through a real list tap.
        list.onItemClickListener!!.onItemClick(list, button, 2, 2L)

        assertEquals(listOf("button", "item 2"), clicks)
        // Two, one per wrapped click.
        assertEquals(2, scheduled.size)
    }

    @Test
    fun processParametersNormalisesValueToSumAndMarksCodeless() {
        val priced = Bundle().apply { putString("_valueToSum", "Rs 1,299.50") }
        CodelessEvents.processParameters(priced)
        // "Rs 1,299.50" is stored back as the double 1299.5, replacing the string.
        assertEquals(1299.5, priced.getDouble("_valueToSum"), 0.0)
        assertEquals("1", priced.getString("_is_fb_codeless"))

        val unpriced = Bundle().apply { putString("_valueToSum", "free") }
        CodelessEvents.processParameters(unpriced)
        // Text with no number is left as a string, but the codeless marker is still added.
        assertEquals("free", unpriced.getString("_valueToSum"))
        assertNotNull(unpriced.getString("_is_fb_codeless"))
    }
}
