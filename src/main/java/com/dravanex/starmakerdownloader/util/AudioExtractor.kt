/*
 * Reads a source with MediaExtractor and writes its samples into a MediaMuxer, either from content
 * URIs through the ContentResolver or from file paths. Both entry points build the pair and hand
 * it to copyTracks. copyTracks selects the wanted tracks, adds one muxer track for each, seeks,
 * and copies samples in the extractor's order. It releases both objects when it ends, whether or
 * not it throws.
 */
package com.dravanex.starmakerdownloader.util

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import java.nio.ByteBuffer

/**
 * Copies the chosen tracks (audio, video or both) of a media file into a new MPEG-4 file, without
 * re-encoding, optionally cut to startMs..endMs (a negative value means the start or the end).
 */
class AudioExtractor {

    companion object {
        const val TAG = "AudioExtractor"
        const val DEFAULT_BUFFER_SIZE = 1024 * 1024
    }

    fun genVideoUsingMuxer(
        context: Context, srcUri: Uri, dstUri: Uri?, startMs: Int, endMs: Int,
        useAudio: Boolean, useVideo: Boolean
    ) {
        val extractor = MediaExtractor()
        extractor.setDataSource(context, srcUri, null)
        // "rw" opens the destination for writing; copyTracks runs inside use, so the descriptor
        // stays open until the muxer is released and is closed only after.
        context.contentResolver.openFileDescriptor(dstUri!!, "rw")!!.use {
            val muxer = MediaMuxer(it.fileDescriptor, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            copyTracks(extractor, muxer, startMs, endMs, useAudio, useVideo)
        }
    }

    fun genVideoUsingMuxer(
        srcPath: String, dstPath: String, startMs: Int, endMs: Int,
        useAudio: Boolean, useVideo: Boolean
    ) {
        val extractor = MediaExtractor()
        extractor.setDataSource(srcPath)
        val muxer = MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        copyTracks(extractor, muxer, startMs, endMs, useAudio, useVideo)
    }

    private fun copyTracks(
        extractor: MediaExtractor, muxer: MediaMuxer, startMs: Int, endMs: Int,
        useAudio: Boolean, useVideo: Boolean
    ) {
        try {
            // Maps each chosen extractor track to its muxer track.
            val trackIndexes = HashMap<Int, Int>()
            var bufferSize = -1
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                // Tracks without a MIME type are skipped.
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                // Example: with useAudio true and useVideo false, only tracks whose MIME starts
                // with "audio/" are selected; tracks of any other kind are never selected.
                if ((mime.startsWith("audio/") && useAudio) || (mime.startsWith("video/") && useVideo)) {
                    extractor.selectTrack(i)
                    trackIndexes[i] = muxer.addTrack(format)
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        // The buffer must hold the largest sample of any chosen track, so it takes
                        // the maximum; with maxima of 8192 and 65536 it is 65536.
                        bufferSize = maxOf(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                    }
                }
            }
            if (trackIndexes.isEmpty()) throw IllegalArgumentException("No track to extract")
            // When no chosen track states a maximum, DEFAULT_BUFFER_SIZE is used: 1024 * 1024 =
            // 1,048,576 bytes.
            if (bufferSize < 0) bufferSize = DEFAULT_BUFFER_SIZE

            val buffer = ByteBuffer.allocate(bufferSize)
            val bufferInfo = MediaCodec.BufferInfo()
            if (startMs > 0) {
                // Times are in microseconds, so 2500 ms becomes 2,500,000; seeking to the closest
                // sync sample can start a little before or after startMs. A startMs of zero or
                // less copies from the beginning.
                extractor.seekTo(startMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            }
            muxer.start()
            while (true) {
                bufferInfo.offset = 0
                // A negative size means the extractor has no more samples, which ends the copy.
                bufferInfo.size = extractor.readSampleData(buffer, 0)
                if (bufferInfo.size < 0) break
                bufferInfo.presentationTimeUs = extractor.sampleTime
                // Samples of all tracks arrive interleaved, so the first sample past the end, on
                // any track, ends the whole copy; an endMs of zero or less copies to the end.
                // Example: endMs 10000 stops at the first sample later than 10,000,000 µs.
                if (endMs > 0 && bufferInfo.presentationTimeUs > endMs * 1000L) break
                bufferInfo.flags =
                    if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
                // Only selected tracks yield samples, so the index is always in the map.
                muxer.writeSampleData(trackIndexes[extractor.sampleTrackIndex]!!, buffer, bufferInfo)
                extractor.advance()
            }
            // Reached only when the loop ends normally; after an exception the finally block still
            // releases both.
            muxer.stop()
        } finally {
            muxer.release()
            extractor.release()
        }
    }
}
