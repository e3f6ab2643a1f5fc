package callback;

import android.view.View;

/**
 * Hands a view's click to the binding with the id of the listener it was created for.
 */
public final class OnClickListener implements View.OnClickListener {
    final OtpClickHandler handler;
    final int sourceId;

    public OnClickListener(OtpClickHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        handler.onClick(sourceId, view);
    }

    public interface OtpClickHandler {
        void onClick(int sourceId, View view);
    }
}
