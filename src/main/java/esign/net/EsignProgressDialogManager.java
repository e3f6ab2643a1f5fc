/*
 * Keeps one lazily created shared manager that shows an indeterminate progress dialog the user
 * can't cancel, and dismisses it. EsignFlowActivity dismisses it whenever a flow finishes.
 */
package esign.net;

import android.app.ProgressDialog;
import android.content.Context;

public class EsignProgressDialogManager {

    public ProgressDialog progressDialog;

    public static EsignProgressDialogManager instance;

    /**
     * Synchronized, so concurrent first calls still create only one manager.
     */
    public static synchronized EsignProgressDialogManager getInstance() {
        if (instance == null) {
            instance = new EsignProgressDialogManager();
        }
        return instance;
    }

    public void showProgress(Context context, String progressMsg) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(progressMsg);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    public void dismissProgress() {
        // With no dialog, or one already closed, the call only clears the field.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Dropped so the shared instance keeps no dialog, and through it no activity, once dismissed.
        progressDialog = null;
    }
}
