/*
 * Shows a modal error dialog with the given message. Back presses and outside taps don't close it;
 * only its Ok button does.
 */
package esign.net;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public abstract class EsignDialogHelper {

    public static void showErrorDialog(Context context, String validationError) {
        new AlertDialog.Builder(context)
                .setMessage(validationError)
                .setCancelable(false)
                .setTitle("Error")
                .setPositiveButton("Ok", (dialog, whichButton) -> dialog.dismiss())
                .show();
    }
}
