/*
 * Two parameterless callbacks; implementers learn the playback state only from which one fires.
 */
package listeners

/** Hears when a campaign video starts playing and when it pauses. */
interface VideoPlaybackListener {

    fun onPlay()

    fun onPause()
}
