/*
 * Holds the layout id of the native-camera module's activity.
 */
package nativeresources;

/** Layouts of the native-camera module. */
public final class NativeCameraLayout {
    public static final int nativeCameraActivity = com.torvenor.sdk.R.layout.native_camera_activity;
}
