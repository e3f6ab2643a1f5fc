/*
 * Exposes the status layout's resource id under a short name.
 */
package binding;

import com.torvenor.sdk.R;

/**
 * Layout id of the UPI status screen.
 */
public final class Layouts {
    public static final int status = R.layout.torvenor_status_layout;
}
