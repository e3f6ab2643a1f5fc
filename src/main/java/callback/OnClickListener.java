/*
 * Lets one Listener serve many views. Each view gets its own instance that carries a fixed
 * sourceId, and every click forwards that id together with the clicked view.
 */
package callback;

import android.view.View;

/**
 * Hands a view's click to the binding with the id of the listener it was created for.
 */
public final class OnClickListener implements View.OnClickListener {
    final Listener handler;
    final int sourceId;

    public OnClickListener(Listener handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        handler.onClick(sourceId, view);
    }

    public interface Listener {
        void onClick(int sourceId, View view);
    }
}
