/*
 * Holds the string ids of the Face RD install dialog: a title and one message each for production
 * and non-production.
 */
package resources;

import com.torvenor.sdk.R;

/** Texts of the Face RD install dialog. */
public final class DialogRes {
    /**
     * The title reuses the shared error_title string.
     */
    public static final int installTitle = R.string.error_title;
    public static final int installMessageProduction = R.string.face_app_prod_message;
    public static final int installMessageNonProduction = R.string.face_app_uat_message;
}
