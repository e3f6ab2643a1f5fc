/*
 * Lets one handler serve many views. Each listener carries a fixed source id, and every click
 * forwards that id together with the clicked view to the shared handler.
 */
package app.binding.callbacks;

import android.view.View;

/**
 * Hands a view's click to the binding with the id of the listener it was created for.
 */
public final class ActionClickListener implements View.OnClickListener {
    final ActionClickHandler handler;
    final int sourceId;

    public ActionClickListener(ActionClickHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        handler.onClick(sourceId, view);
    }

    public interface ActionClickHandler {
        void onClick(int sourceId, View view);
    }
}
