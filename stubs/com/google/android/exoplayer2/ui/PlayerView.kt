// Stand-in for ExoPlayer 2.11's PlayerView (see stubs/.../exoplayer2/Player.kt): a plain view
// that holds its player and draws nothing but its background.
package com.google.android.exoplayer2.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.exoplayer2.SimpleExoPlayer

class PlayerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var player: SimpleExoPlayer? = null

    fun onPause() {
    }
}
