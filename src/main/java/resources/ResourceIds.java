/*
 * Holds drawable ids for the campaign video's play, pause, mute and unmute controls.
 */
package resources;

import com.torvenor.sdk.R;

/**
 * Drawables of the campaign video's controls.
 */
public final class ResourceIds {
    public static final int PLAY = R.drawable.ic_play;
    public static final int PAUSE = R.drawable.ic_pause;
    public static final int MUTE = R.drawable.ic_video_mute;
    public static final int UNMUTE = R.drawable.ic_video_unmute;
}
