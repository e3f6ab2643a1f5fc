/*
 * Gathers the UPI module's layout resource ids as constants under the mapper's names, so callers
 * refer to them by those names. Each constant is copied from the generated R class.
 */
package upi;

import com.torvenor.sdk.R;

/**
 * Layout ids of the UPI module's data-binding layouts, as the module's mapper names them.
 */
public final class Layouts {
    public static final int torvenorLoader = R.layout.torvenor_loader;
    public static final int torvenorPennyDropLayout = R.layout.torvenor_penny_drop_layout;
    public static final int torvenorPennyDropStatus = R.layout.torvenor_penny_drop_status;
    /**
     * The name is spelled as in the resource it points to.
     */
    public static final int torvenorPenydropLoader = R.layout.torvenor_penydrop_loader;
    public static final int torvenorStatusLayout = R.layout.torvenor_status_layout;
    public static final int torvenorUpiLayout = R.layout.torvenor_upi_layout;
    public static final int pennydropItems = R.layout.pennydrop_items;
    public static final int upiItems = R.layout.upi_items;
}
