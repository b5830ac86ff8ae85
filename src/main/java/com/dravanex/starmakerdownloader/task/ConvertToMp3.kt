/*
 * Extracts the audio of a downloaded video into an mp3 on a background thread, then records the
 * mp3 in history. doInBackground takes the video Uri and creates an empty target. From API 29 the
 * target is a MediaStore Audio entry; below that it is a timestamped file in a DownloaderStarMaker
 * folder. AudioExtractor fills the target, and the source is then removed from MediaStore.
 * onPostExecute runs on the main thread and deletes the file at history.path. On a non-empty
 * result it stores the target Uri string as the history path, inserts the history through the view
 * model and calls convertSuccess; an empty string means failure and leads to convertError.
 */
package com.dravanex.starmakerdownloader.task

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.dravanex.starmakerdownloader.entity.History
import com.dravanex.starmakerdownloader.util.AudioExtractor
import com.dravanex.starmakerdownloader.util.StringUtils
import com.dravanex.starmakerdownloader.viewmodel.HistoryViewModel
import java.io.File

class ConvertToMp3(
    val context: Context,
    var viewModel: HistoryViewModel,
    var history: History,
    var convertEvent: ConvertEvent
) : AsyncTask<Uri, Unit, String>() {

    companion object {
        const val TAG = "ConvertToMp3"
    }

    override fun doInBackground(vararg params: Uri?): String? {
        Log.d(TAG, "Start convert to mp3")
        // A null Uri returns an empty string, which onPostExecute reports as an error.
        val pathVideo = params[0] ?: return ""

        var uri: Uri? = null
        return try {

            // From API 29 the target is created through MediaStore using DISPLAY_NAME and
            // RELATIVE_PATH, which API 29 brings. Below that, a plain File under external storage
            // is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                val values = ContentValues()
                // The millisecond timestamp gives repeated conversions of one title distinct
                // names; here the title goes in as it is, without the StringUtils.fileName call
                // the other branch uses.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, "${history.title}_${System.currentTimeMillis()}.mp3")
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC)
                uri = context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)

            } else {
                val folder = File(Environment.getExternalStorageDirectory(), "DownloaderStarMaker")
                if(!folder.exists()){
                    folder.mkdir()
                }
                val mp3File = File(folder.absolutePath + "/" + "${StringUtils.fileName(history.title)}_${System.currentTimeMillis()}.mp3")
                if(!mp3File.exists()){
                    mp3File.createNewFile()
                }
                uri = Uri.fromFile(mp3File)
            }

            val media = AudioExtractor()
            media.genVideoUsingMuxer(
                context,
                pathVideo,
                uri,
                -1,
                -1,
                true,
                false
            )

            // Reached only when extraction did not throw, so the source video is removed only
            // after the mp3 was written.
            deleteAudioFileFromMediaStore(context, pathVideo)
            uri.toString()
        } catch (e: Exception) {
            Log.e(TAG, "Convert mp3 error : $e")
            // The target made above holds no sound, so it is removed again.
            uri?.let { if (it.scheme == "content") context.contentResolver.delete(it, null, null) else File(it.path!!).delete() }
            ""
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        // The file at history.path is removed before the result is checked, so it is deleted on
        // failure as well as on success.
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

    /**
     * Deletes the row at fileUri whose _ID equals the last path segment. For example, a Uri ending
     * in "/media/57" gives idStr "57". Any exception, such as a permission error, is swallowed, so
     * it cannot turn a finished conversion into a failure.
     */
    fun deleteAudioFileFromMediaStore(context: Context, fileUri: Uri) {
        try {
            val fileUriStr = fileUri.toString()
            val index = fileUriStr.lastIndexOf("/") + 1
            val idStr = fileUriStr.substring(index)
            context.contentResolver.delete(fileUri, "${MediaStore.Audio.Media._ID}= ?", arrayOf(idStr))
        } catch (sec: Exception) {
        }
    }

    interface ConvertEvent {
        fun convertSuccess(fileMp3: String)
        fun convertError()
    }
}
