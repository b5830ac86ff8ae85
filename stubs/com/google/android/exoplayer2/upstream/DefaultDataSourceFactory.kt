// Stand-in for ExoPlayer 2.11's upstream classes (see stubs/.../exoplayer2/Player.kt).
package com.google.android.exoplayer2.upstream

import android.content.Context

class DefaultDataSourceFactory(val context: Context, val userAgent: String)

class DefaultBandwidthMeter {
    class Builder(val context: Context) {
        fun build() = DefaultBandwidthMeter()
    }
}
