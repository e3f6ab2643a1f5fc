/*
 * Holds the layout resource id that the e-sign mandate screen inflates.
 */
package mandate;

import com.torvenor.sdk.R;

/**
 * Layout id of the e-sign mandate screen.
 */
public final class Layouts {
    public static final int activityMain = R.layout.torvenor_esign_mandate;
}
