/*
 * Holds the style id used to theme the mandate bottom sheet.
 */
package resources;

import com.torvenor.sdk.R;

/**
 * Theme of the mandate bottom sheet.
 */
public final class ThemeIds {
    public static final int bottomSheetTheme = R.style.ThemeOverlay_AppCompat_BottomSheetDialog;
}
