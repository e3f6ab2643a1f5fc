package nativeresources;

/** View ids of the native-camera module's activity layout. */
public final class NativeCameraIds {
    /** The one container the capture and preview fragments replace each other in. */
    public static final int fragmentContainer = com.torvenor.sdk.R.id.fragment_container;
}
