/*
 * Exposes the biometric screen's layout resource id as a constant.
 */
package db;

import com.torvenor.sdk.R;

/** Layout of the CVL biometric eSign screen. */
public final class LayoutRes {
    public static final int activityBiometric = R.layout.activity_biometric;
}
