/*
 * Holds drawable ids of the animated check and cross for a mandate's outcome.
 */
package resources;

import com.torvenor.sdk.R;

/**
 * Drawables of the mandate's final status.
 */
public final class StatusIcons {
    public static final int success = R.drawable.ic_animated_check;
    public static final int failure = R.drawable.ic_animated_cross;
}
