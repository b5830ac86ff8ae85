/*
 * Plays one video, taken from the "path" intent extra, in an ExoPlayer PlayerView and keeps its
 * playback position. A new player is built in every onResume and released in onPause, with onStop
 * releasing again. releasePlayer copies the player's position into currentPosition, and the next
 * onResume seeks there. currentPosition is also saved under "position" and read back in onCreate,
 * so a recreated screen resumes where it stopped. The listener callbacks only log.
 */
package com.dravanex.starmakerdownloader.activity

import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.dravanex.starmakerdownloader.R

class PlayVideoActivity : AppCompatActivity(), Player.EventListener {

    companion object {
        const val TAG = "PlayVideoActivity"
    }

    var uri: Uri? = null
    lateinit var playerView: PlayerView
    /**
     * Read from the player when it is released, or restored in onCreate; every resume seeks there.
     */
    var currentPosition: Long = 0
    var player: SimpleExoPlayer? = null
    var videoSource: ExtractorMediaSource? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)
        // Bundle.getLong returns 0 when the key is absent, so any saved bundle sets the position,
        // to 0 if none was stored.
        savedInstanceState?.getLong("position")?.let { savedPos ->
            currentPosition = savedPos
        }
        playerView = findViewById(R.id.player_view)
        // The path is only parsed here; the player is built later, in onResume.
        intent.getStringExtra("path")?.let { path ->
            uri = Uri.parse(path)
            uri ?: finish()
        }

    }

    /**
     * Builds a new player for uri on each call, so the previous one must already be released,
     * which onPause does.
     */
    private fun initializePlayer() {
        val bandwidthMeter = DefaultBandwidthMeter.Builder(this).build()
        val trackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelector = DefaultTrackSelector(this, trackSelectionFactory)

        player = SimpleExoPlayer.Builder(this)
            .setTrackSelector(trackSelector)
            .build()
        playerView.player = player
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, "starmakerdownloader"),
        )
        val extractorsFactory = DefaultExtractorsFactory()
        videoSource = ExtractorMediaSource(
            uri,
            dataSourceFactory, extractorsFactory, null, null
        )
        // videoSource was assigned just above, so the assertion holds.
        player?.prepare(videoSource!!)
        player?.playWhenReady = true
        player?.addListener(this)
    }

    override fun onResume() {
        super.onResume()
        initializePlayer()
        // For example, pausing at 12500 ms stores 12500 and resuming restarts there; a first
        // launch seeks to 0.
        player?.seekTo(currentPosition)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the field, not the live player, so the value is what the last releasePlayer call
        // or onCreate stored.
        outState.putLong("position", currentPosition)
        Log.d(TAG, "position :" + currentPosition.toString())
    }

    override fun onPause() {
        super.onPause()
        playerView.onPause()
        releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        playerView.onPause()
        // onPause has already released the player, so this call finds player null and does
        // nothing.
        releasePlayer()
    }

    /**
     * Reads the position before release; setting player to null makes later calls do nothing until
     * initializePlayer runs again.
     */
    fun releasePlayer() {
        player?.let {
            currentPosition = it.currentPosition
            it.release()
            player = null
            videoSource = null
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        Log.d(TAG, "onPlayerError() : " + error.toString())
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Log.d(
            TAG,
            "playWhenReady : $playWhenReady,State : $playbackState"
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    //not use

    override fun onLoadingChanged(isLoading: Boolean) {

    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

    }

    override fun onPositionDiscontinuity(reason: Int) {

    }

    override fun onRepeatModeChanged(repeatMode: Int) {

    }

    override fun onSeekProcessed() {

    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {

    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray,
    ) {

    }
}
