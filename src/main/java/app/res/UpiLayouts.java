/*
 * Gives the container and list layouts short names, so callers do not need to reference R
 * directly.
 */
package app.res;

import com.torvenor.sdk.R;

/**
 * Layout ids of the UPI payment screen and the mandate sheet.
 */
public final class UpiLayouts {
    public static final int fragmentContainerLayout = R.layout.torvenor_upi_container;
    public static final int upiListLayout = R.layout.torvenor_upi_layout;
}
