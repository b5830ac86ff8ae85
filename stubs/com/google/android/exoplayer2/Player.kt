// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), which no registry here serves: just
// the members that PlayVideoActivity calls. Nothing is decoded or drawn: prepare opens the media
// through its Uri on the main looper and reports STATE_READY to the listeners, or onPlayerError
// when it cannot be read.
package com.google.android.exoplayer2

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import java.io.File
import java.io.InputStream

interface Player {
    companion object {
        const val STATE_IDLE = 1
        const val STATE_READY = 3
    }

    interface EventListener {
        fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {}
        fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {}
        fun onLoadingChanged(isLoading: Boolean) {}
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
        fun onRepeatModeChanged(repeatMode: Int) {}
        fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
        fun onPlayerError(error: ExoPlaybackException) {}
        fun onPositionDiscontinuity(reason: Int) {}
        fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
        fun onSeekProcessed() {}
    }
}

class ExoPlaybackException(cause: Throwable) : Exception(cause)

class PlaybackParameters

class Timeline

class SimpleExoPlayer private constructor(private val context: Context) : Player {
    private val listeners = ArrayList<Player.EventListener>()
    private val handler = Handler(Looper.getMainLooper())
    private var released = false
    var playWhenReady = false
    var playbackState = Player.STATE_IDLE
        private set
    var currentPosition = 0L
        private set

    class Builder(private val context: Context) {
        /**
         * The selector is ignored here, while ExoPlayer uses it to choose tracks.
         */
        fun setTrackSelector(trackSelector: DefaultTrackSelector) = this

        fun build() = SimpleExoPlayer(context)
    }

    fun addListener(listener: Player.EventListener) {
        listeners.add(listener)
    }

    /**
     * Unlike ExoPlayer, nothing plays once ready: playWhenReady starts no playback, and
     * currentPosition changes only through seekTo.
     */
    fun prepare(mediaSource: ExtractorMediaSource) {
        handler.post {
            if (released) return@post
            try {
                open(mediaSource.uri).use { it.read() }
                playbackState = Player.STATE_READY
                listeners.forEach { it.onPlayerStateChanged(playWhenReady, playbackState) }
            } catch (e: Exception) {
                playbackState = Player.STATE_IDLE
                listeners.forEach { it.onPlayerError(ExoPlaybackException(e)) }
            }
        }
    }

    private fun open(uri: Uri?): InputStream {
        if (uri == null) throw IllegalArgumentException("No media")
        if (uri.scheme == null) return File(uri.path!!).inputStream()
        return context.contentResolver.openInputStream(uri)!!
    }

    fun seekTo(positionMs: Long) {
        currentPosition = positionMs
        handler.post { if (!released) listeners.forEach { it.onSeekProcessed() } }
    }

    fun release() {
        released = true
        listeners.clear()
        playbackState = Player.STATE_IDLE
    }
}
