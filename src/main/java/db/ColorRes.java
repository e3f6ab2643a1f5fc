/*
 * Exposes the submit button's enabled and disabled colour resource ids as static constants.
 */
package db;

import com.torvenor.sdk.R;

/** Colours of the CVL biometric screen's submit button. */
public final class ColorRes {
    public static final int buttonEnabled = R.color.esign_button_enabled;
    public static final int buttonDisabled = R.color.esign_button_disabled;
}
