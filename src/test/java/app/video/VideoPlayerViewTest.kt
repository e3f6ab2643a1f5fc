/*
 * Checks that VideoPlayerView reports playback start and pause to its VideoPlaybackListener, and
 * that it resumes from the position it held at pause, under Robolectric with no real media
 * playing.
 */
package app.video

import listeners.VideoPlaybackListener
import model.InstanceMeta
import model.SdkInstance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoPlayerViewTest {

    @Test
    fun resumesAtThePausedPositionAndReportsStartAndPause() {
        val player = VideoPlayerView(SdkInstance(InstanceMeta("video")), RuntimeEnvironment.getApplication())
        val events = mutableListOf<String>()
        player.setVideoPlaybackListener(object : VideoPlaybackListener {
            override fun onPlay() { events.add("play ${player.currentPosition}") }
            override fun onPause() { events.add("pause ${player.currentPosition}") }
        })

        player.onMediaPlayerReady()
        player.seekTo(4200)
        player.pause()
        player.seekTo(9000)
        player.onMediaPlayerReady()
        player.start()
        player.resetCurrentPosition()
        player.start()

        // Expected trace: the first ready reports play at 0; the pause after seeking to 4200
        // reports 4200; while paused, the seek to 9000 and the second ready leave the reported
        // position at 4200 and produce one more pause event; start resumes at 4200; after
        // resetCurrentPosition, start reports 0.
        assertEquals(listOf("play 0", "pause 4200", "pause 4200", "play 4200", "play 0"), events)
    }
}
