/*
 * Holds the layout id inflated for the UPI mandate bottom sheet.
 */
package resources;

import com.torvenor.sdk.R;

/**
 * Layout id of the mandate sheet.
 */
public final class SheetRes {
    public static final int upiBottomSheet = R.layout.torvenor_upi_layout;
}
