// Stand-in for ExoPlayer 2.11's Util (see stubs/.../exoplayer2/Player.kt).
package com.google.android.exoplayer2.util

import android.content.Context
import android.os.Build

object Util {
    fun getUserAgent(context: Context, applicationName: String) =
        "$applicationName (Linux;Android ${Build.VERSION.RELEASE}) ExoPlayerLib/2.11"
}
