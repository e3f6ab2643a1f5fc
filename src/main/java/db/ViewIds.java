/*
 * Gathers the biometric screen's view ids as static constants, so screen code refers to its views
 * through one class. Each value copies the matching id from the SDK's R class.
 */
package db;

import com.torvenor.sdk.R;

/** View ids of the CVL biometric screen. */
public final class ViewIds {
    public static final int languageSpinner = R.id.languageSpinner;
    public static final int errorText = R.id.errorText;
    public static final int aspIdText = R.id.aspIdText;
    public static final int timestampText = R.id.timestampText;
    public static final int txnText = R.id.txnText;
    public static final int aadhaarInput = R.id.aadhaarInput;
    public static final int consentCheckBox = R.id.consentCheckBox;
    public static final int submitCard = R.id.submitCard;
    public static final int submitLabel = R.id.submitLabel;
    public static final int cancelButton = R.id.cancelButton;
}
