/*
 * Holds the layout ids of the eSign signing activity and the Face RD download dialog.
 */
package resources;

import com.torvenor.sdk.R;

/** Layouts of the eSign screens: the signing activity and the Face RD download dialog. */
public final class ScreenRes {
    public static final int activityLayout = R.layout.activity_esign_otp;
    public static final int downloadDialogLayout = R.layout.dialog_face_app_install;
}
