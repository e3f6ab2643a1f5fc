/*
 * Builds VideoNudgeView against a local server that serves a few bytes as clip.mp4, and lets
 * Robolectric stand in for decoding. metadata() registers width, height and audio values for the
 * file the view is expected to save the download to. The tests then fire the player view's
 * prepared and error listeners by hand to move the nudge through its states. nudge() gives every
 * view the same 1080 by 1920 dimension, so the asserted sizes follow from it and from the
 * registered video size.
 */
package video

import android.app.Activity
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.video.VideoPlayerView
import campaign.InAppComponent
import campaign.InAppWidget
import campaign.NudgePayload
import campaign.ViewCreationMeta
import campaign.WidgetData
import com.sun.net.httpserver.HttpServer
import enums.ParentOrientation
import exceptions.MetadataException
import exceptions.RenderException
import media.MediaManager
import model.Dimension
import model.InstanceMeta
import model.SdkInstance
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import style.InAppStyle
import style.Margin
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class VideoNudgeViewTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val sdkInstance = SdkInstance(InstanceMeta("video-nudge"))

    // The head of an MP4 file (its ftyp box); Robolectric's retriever takes the metadata from the test.
    private val mp4 = byteArrayOf(0, 0, 0, 16) + "ftypisom\u0000\u0000\u0002\u0000".toByteArray()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/clip.mp4") { exchange ->
            exchange.sendResponseHeaders(200, mp4.size.toLong())
            exchange.responseBody.use { it.write(mp4) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/clip.mp4"

    @After
    fun stopServer() = server.stop(0)

    private fun nudge(campaignId: String, url: String?) = VideoNudgeView(
        activity, sdkInstance, ViewCreationMeta(Dimension(1080, 1920), 60, 120), NudgePayload(campaignId, "POP_UP"),
        MediaManager(activity, sdkInstance), 1f,
        InAppWidget(3, InAppComponent(InAppStyle(0.0, 100.0, Margin(0.0, 0.0, 0.0, 0.0))), WidgetData(url)),
    )

    private fun metadata(campaignId: String, vararg values: Pair<Int, String>) {
        // Robolectric returns metadata only for the matching data source, so this path must be the
        // one the view opens; the first test asserts that same file URI.
        val source = DataSource.toDataSource(activity, Uri.fromFile(File(activity.filesDir, "inapp/video/$campaignId/clip.mp4")))
        values.forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(source, key, value) }
    }

    @Test
    fun videoIsSizedFromTheCampaignAndPlayedPausedAndMutedFromItsControls() {
        metadata("c1", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1280",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "720", MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO to "yes")
        val layout = nudge("c1", url).createView(ParentOrientation.VERTICAL, RelativeLayout(activity), Dimension(40, 0)) as FrameLayout
        val video = layout.getChildAt(0) as VideoPlayerView
        val controller = layout.getChildAt(1) as FrameLayout
        assertEquals(Uri.fromFile(File(activity.filesDir, "inapp/video/c1/clip.mp4")).toString(), shadowOf(video).videoURIString)
        // 1040 is 1080 minus the 40 passed to createView; 607 is 1080 × 720 / 1280 = 607.5, cut
        // down to a whole number.
        assertEquals(listOf(1040, 607), listOf(video.layoutParams.width, video.layoutParams.height))
        // The controls stay hidden until the player is prepared.
        assertEquals(View.GONE, controller.visibility)

        val player = MediaPlayer()
        // A fresh MediaPlayer is handed to the prepared listener so that its shadow can report the
        // volume the view sets.
        shadowOf(video).onPreparedListener.onPrepared(player)
        // The controller's first four children are taken as play, pause, mute and unmute, in that
        // order.
        val (play, pause, mute, unmute) = (0 until 4).map { controller.getChildAt(it) }
        assertEquals(1080, video.layoutParams.width)
        assertEquals(View.VISIBLE, controller.visibility)
        assertEquals(listOf(true, View.GONE, View.VISIBLE), listOf(video.isPlaying, play.visibility, pause.visibility))
        // A video with audio starts at full volume.
        assertEquals(1f, shadowOf(player).leftVolume)

        pause.performClick()
        assertEquals(listOf(false, View.VISIBLE, View.GONE), listOf(video.isPlaying, play.visibility, pause.visibility))
        play.performClick()
        assertEquals(true, video.isPlaying)

        mute.performClick()
        assertEquals(listOf(0f, View.GONE, View.VISIBLE), listOf(shadowOf(player).leftVolume, mute.visibility, unmute.visibility))
        unmute.performClick()
        assertEquals(listOf(1f, View.VISIBLE, View.GONE), listOf(shadowOf(player).leftVolume, mute.visibility, unmute.visibility))

        // Tapping the controller hides it, and tapping the layout around the video shows it again.
        controller.performClick()
        assertEquals(View.GONE, controller.visibility)
        layout.performClick()
        assertEquals(View.VISIBLE, controller.visibility)
    }

    @Test
    fun silentVideoHasNoMuteControlsAPlayerErrorDismissesTheNudgeAndMissingVideoOrMetadataFails() {
        metadata("c2", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "640", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "640")
        val container = RelativeLayout(activity)
        val silent = nudge("c2", url).createView(ParentOrientation.VERTICAL, container, Dimension(0, 0)) as FrameLayout
        val video = shadowOf(silent.getChildAt(0) as VideoPlayerView)
        val player = MediaPlayer()
        video.onPreparedListener.onPrepared(player)
        // Without audio metadata the controller has only two children, with no mute pair, and the
        // volume is 0.
        assertEquals(2, (silent.getChildAt(1) as FrameLayout).childCount)
        assertEquals(0f, shadowOf(player).leftVolume)
        // A 640 by 640 video scaled to the 1080 width gives 1080 by 1080.
        assertEquals(listOf(1080, 1080), listOf(silent.getChildAt(0).layoutParams.width, silent.getChildAt(0).layoutParams.height))
        // The container is attached to the activity so that its removal after the error shows up
        // as a null parent.
        activity.addContentView(container, RelativeLayout.LayoutParams(-1, -2))
        video.onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        // Idling the main looper runs any work the error handler posted before the check.
        shadowOf(activity.mainLooper).idle()
        assertEquals(null, container.parent)

        assertThrows(RenderException::class.java) {
            nudge("c3", null).createView(ParentOrientation.VERTICAL, RelativeLayout(activity), Dimension(0, 0))
        }
        assertThrows(MetadataException::class.java) {
            // c4 has no registered metadata, so reading its size is expected to fail.
            nudge("c4", url).createView(ParentOrientation.VERTICAL, RelativeLayout(activity), Dimension(0, 0))
        }
    }
}
