package campaign

import style.InAppStyle

/** A widget of a native in-app and the component it shows. */
class InAppWidget(val id: Int, val component: InAppComponent) {
    override fun toString() = "InAppWidget(id=$id, component=$component)"
}

/** What a widget shows, with its style. */
open class InAppComponent(val style: InAppStyle)
