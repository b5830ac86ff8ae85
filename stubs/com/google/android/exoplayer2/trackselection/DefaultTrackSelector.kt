// Stand-in for ExoPlayer 2.11's track selection classes (see stubs/.../exoplayer2/Player.kt).
package com.google.android.exoplayer2.trackselection

import android.content.Context
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

class AdaptiveTrackSelection {
    class Factory(val bandwidthMeter: DefaultBandwidthMeter)
}

class DefaultTrackSelector(val context: Context, val trackSelectionFactory: AdaptiveTrackSelection.Factory)

class TrackSelectionArray
