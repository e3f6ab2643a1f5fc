/*
 * Holds the layout ids of the reverse penny-drop sheet and of the status and loader layouts it
 * includes.
 */
package res;

import com.torvenor.sdk.R;

/**
 * Layout ids of the reverse penny-drop sheet and its two includes.
 */
public final class PennyDropLayouts {
    public static final int reversePennyDrop = R.layout.torvenor_penny_drop_layout;
    public static final int pennyDropStatus = R.layout.torvenor_penny_drop_status;
    public static final int pennyDropLoader = R.layout.torvenor_penydrop_loader;
}
