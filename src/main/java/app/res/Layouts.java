/*
 * Exposes the status and loader layout ids under short names for the binding code.
 */
package app.res;

import com.torvenor.sdk.R;

/**
 * Layout ids of the two layouts the mandate sheet includes.
 */
public final class Layouts {
    public static final int statusLayout = R.layout.torvenor_status_layout;
    public static final int loaderLayout = R.layout.torvenor_loader;
}
