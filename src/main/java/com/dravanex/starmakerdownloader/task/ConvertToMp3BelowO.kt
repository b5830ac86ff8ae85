/*
 * Performs the same mp3 conversion as ConvertToMp3, but takes a plain file path and always writes
 * to a File instead of a MediaStore entry. doInBackground creates a timestamped mp3 in a
 * DownloaderStarMaker folder on external storage and has AudioExtractor write the audio into it.
 * It returns that file's path, or an empty string on failure. onPostExecute deletes the file at
 * history.path. It then either saves the new path into the history, inserts it and calls
 * convertSuccess, or calls convertError.
 */
package com.dravanex.starmakerdownloader.task

import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import com.dravanex.starmakerdownloader.entity.History
import com.dravanex.starmakerdownloader.util.AudioExtractor
import com.dravanex.starmakerdownloader.util.StringUtils
import com.dravanex.starmakerdownloader.viewmodel.HistoryViewModel
import java.io.File

class ConvertToMp3BelowO(
    var viewModel: HistoryViewModel,
    var history: History,
    var convertEvent: ConvertToMp3.ConvertEvent
) : AsyncTask<String, Unit, String>() {

    companion object {
        const val TAG = "ConvertToMp3"
    }

    override fun doInBackground(vararg params: String?): String? {
        Log.d(TAG, "Start convert to mp3")
        val pathVideo = params[0]
        // Null or empty input gives an empty result, which onPostExecute reports through
        // convertError.
        if (pathVideo.isNullOrEmpty()) {
            return ""
        }
        var mp3File: File? = null
        return try {

            val folder = File(Environment.getExternalStorageDirectory(), "DownloaderStarMaker")
            if (!folder.exists()) {
                folder.mkdir()
            }
            // The name is the title passed through StringUtils.fileName plus a millisecond
            // timestamp, so repeated runs produce distinct files.
            mp3File = File(folder.absolutePath + "/" + "${StringUtils.fileName(history.title)}_${System.currentTimeMillis()}.mp3")
            if(!mp3File.exists()){
                mp3File.createNewFile()
            }
            val media = AudioExtractor()

            media.genVideoUsingMuxer(
                pathVideo,
                mp3File.absolutePath,
                -1,
                -1,
                true,
                false
            )
           // Unlike ConvertToMp3, the source video is not removed from MediaStore here.
           mp3File.path
        } catch (e: Exception) {
            Log.e(TAG, "Convert mp3 error : $e")
            // The mp3 file made above holds no sound, so it is removed again.
            mp3File?.delete()
            ""
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        if (File(history.path).exists()) {
            File(history.path).delete()
        }
        if (!result.isNullOrEmpty()) {
            Log.d(TAG, "Convert to mp3 success")
            // set lai duong dan cho history
            history.path = result
            viewModel.insert(history)
            convertEvent.convertSuccess(result)
        } else {
            Log.d(TAG, "Convert to mp3 error")
            convertEvent.convertError()
        }
    }
}
