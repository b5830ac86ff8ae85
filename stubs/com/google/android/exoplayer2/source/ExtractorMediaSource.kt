// Stand-in for ExoPlayer 2.11's media source classes (see stubs/.../exoplayer2/Player.kt): the
// source only carries the Uri that the player opens.
package com.google.android.exoplayer2.source

import android.net.Uri
import android.os.Handler
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

class ExtractorMediaSource(
    val uri: Uri?,
    val dataSourceFactory: DefaultDataSourceFactory,
    val extractorsFactory: DefaultExtractorsFactory,
    val eventHandler: Handler?,
    val eventListener: Any?
)

class TrackGroupArray
