/*
 * Exposes the pennydrop_items layout id under the name app_selection_item.
 */
package app.binding.generated;

import com.torvenor.sdk.R;

/**
 * Layout id of a row of the reverse penny-drop app list.
 */
public final class Layouts {
    public static final int app_selection_item = R.layout.pennydrop_items;
}
