/*
 * Ties each widget's id to a component and its data. WidgetData defaults to a null URL, and
 * InAppComponent carries only a style and is open for subclasses.
 */
package campaign

import style.InAppStyle

/** A widget of a native in-app, the component it shows and its data (such as a video's URL). */
class InAppWidget(val id: Int, val component: InAppComponent, val data: WidgetData = WidgetData(null)) {
    override fun toString() = "InAppWidget(id=$id, component=$component, data=$data)"
}

data class WidgetData(val url: String?)

/** What a widget shows, with its style. */
open class InAppComponent(val style: InAppStyle)
