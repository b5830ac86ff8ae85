// Stand-in for ExoPlayer 2.11's DefaultExtractorsFactory (see stubs/.../exoplayer2/Player.kt).
package com.google.android.exoplayer2.extractor

class DefaultExtractorsFactory
