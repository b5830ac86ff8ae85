/*
 * Bound service that downloads one file from a URL, saves it to device storage and reports
 * progress through local broadcasts. A client binds, gets the instance through MyBinder and calls
 * setLink with a title, link and type. downloadFile then requests the URL with Retrofit, and a
 * successful response goes to TaskDownload, which runs writeFile on a background thread. writeFile
 * chooses a file path or a MediaStore entry by Android version and the stored type, copies the
 * body in 4096-byte chunks and broadcasts progress, completion with the saved path, or failure.
 * cancel, onDestroy and stopService all end the copy through the task's cancelled flag.
 */
package com.dravanex.starmakerdownloader.service

import android.app.Service
import android.content.ContentValues
import android.content.Intent
import android.os.AsyncTask
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.Formatter
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dravanex.starmakerdownloader.entity.ResultDownload
import com.dravanex.starmakerdownloader.entity.StarMakerObject
import com.dravanex.starmakerdownloader.util.SettingUtils
import com.dravanex.starmakerdownloader.util.StringUtils

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DownloadVideoService : Service() {
    /**
     * Created in onCreate, so it is null until the service has been created.
     */
    var myBinder: MyBinder? = null
    /**
     * Replaced on each successful response; cancel reaches the running copy through it, and
     * writeFile polls its cancelled flag.
     */
    var taskDownload: TaskDownload? = null
    /**
     * On Android Q and later, writeFile compares this with StarMakerObject.VIDEO and SOUND to
     * choose a MediaStore collection.
     */
    var type: Int? = 0
    /**
     * Prefix of the display name on Android Q and later, e.g. title "song", timestamp 12345 and
     * extension "mp4" give "song_12345.mp4".
     */
    var title: String = ""

    override fun onCreate() {
        super.onCreate()
        myBinder = MyBinder()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return myBinder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    /**
     * An empty link sends a failure broadcast at once and leaves title and type unchanged.
     * Otherwise both are stored before downloadFile, because writeFile reads them later on the
     * task's thread.
     */
    fun setLink(title: String, link: String, type: Int) {
        if (!TextUtils.isEmpty(link)) {
            Log.d(TAG, "Download link : " + link)
            this.title = title
            this.type = type
            downloadFile(link)
        } else {
            sendProgressUpdate(ResultDownload(true, false, 0, "", null))
        }
    }

    /**
     * Does nothing before the first download. Otherwise cancel(true) sets the flag and interrupts
     * the task; writeFile sees the flag before its next read and returns false without a final
     * broadcast.
     */
    fun cancel() {
        if (taskDownload != null) {
            if (!taskDownload!!.isCancelled) {
                taskDownload!!.cancel(true)
            }
        }
    }

    /**
     * Every outcome uses the one action "update_progress", and receivers tell the states apart by
     * the fail and complete flags. The path is appended to an empty string, so a null path arrives
     * as the text "null".
     */
    private fun sendProgressUpdate(resultDownload: ResultDownload) {
        val intentUpdate = Intent("update_progress")
        intentUpdate.putExtra("fail", resultDownload.fail)
        intentUpdate.putExtra("complete", resultDownload.complete)
        intentUpdate.putExtra("progress", resultDownload.progress)
        intentUpdate.putExtra(
            "currentDownload",
            resultDownload.currentDownloadSize
        )
        intentUpdate.putExtra("path", "" + resultDownload.path)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentUpdate)
    }

    fun downloadFile(url: String) {
        Log.d(TAG, "startDownload")
        // The URL constructor throws MalformedURLException for an invalid link, and nothing here
        // catches it.
        val uri = URL(url)
        // Extension is what follows the last dot of the path's last segment, e.g. ".../a.mp4?s=1"
        // gives "mp4"; a segment without a dot gives "".
        val typeFile = uri.path.substringAfterLast("/").substringAfterLast(".", "")

        // Use the custom TLS socket factory when it provides a trust manager
        var client = OkHttpClient()
        // If any of the exceptions below is thrown, the plain default client stays in place and
        // the download still goes ahead.
        try {
            val socketFactory = TLSSocketFactory()
            val trustManager = socketFactory.trustManager
            if (trustManager != null) {
                client = OkHttpClient.Builder()
                    .sslSocketFactory(socketFactory, trustManager)
                    .build()
            }
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        }


        // Retrofit needs a base URL, but downloadFile passes the full link through @Url. An
        // absolute @Url replaces the base, so the link keeps its own scheme and path.
        val retrofit = Retrofit.Builder().baseUrl("http://" + uri.host + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val apiService = retrofit.create(ApiService::class.java)
        // enqueue sends the request asynchronously, and Retrofit on Android calls back on the main
        // thread, so the copy is handed to TaskDownload.
        apiService.downloadFile(url).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    // Only a 2xx response is written. Any other status closes the error body and
                    // broadcasts a failure.
                    if (response.isSuccessful()) {
                        Log.d(TAG, "Download file success ")
                        taskDownload = TaskDownload(response, typeFile)
                        taskDownload!!.execute()
                    } else {
                        Log.d(TAG, "Download file not success ")
                        response.errorBody()?.close()
                        sendProgressUpdate(ResultDownload(true, false, 0, "", null))
                    }
                } catch (e: Exception) {
                    // Any exception thrown while creating or starting the task becomes a failure
                    // broadcast and does not escape the callback.
                    Log.d(TAG, "Erro : " + e.toString())
                    sendProgressUpdate(ResultDownload(true, false, 0, "", null))
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Network or protocol errors end in the same failure broadcast as a bad status.
                Log.e(TAG, "Download file error : " + t.toString())
                sendProgressUpdate(ResultDownload(true, false, 0, "", null))
            }
        })
    }


    /**
     * Returns true only when the end of the stream is reached, and false after cancellation or an
     * exception. It runs on the task's thread and needs taskDownload already assigned, because the
     * loop reads its cancelled flag.
     */
    private fun writeFile(body: ResponseBody, typeFile: String): Boolean {
        Log.d(TAG, "Start write file")
        var out: OutputStream? = null
        try {
            var path = ""
            val fileReader = ByteArray(4096)
            var progress: Int
            var fileSizeString = ""
            // This is -1 when the response carries no length.
            val fileSize = body.contentLength()
            var fileSizeDownloaded: Long = 0
            // The current time in milliseconds names the file, e.g. 12345.mp4.
            val timestamp = System.currentTimeMillis()

            // Before Android Q, which brings MediaStore's RELATIVE_PATH, the file is written
            // directly under the configured folder, falling back to the default folder when none
            // is set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (TextUtils.isEmpty(SettingUtils.getFolder())) {
                    // The default is saved back into settings, so later downloads read it from
                    // there.
                    SettingUtils.setFolder(StringUtils.defaultFolder())
                }
                val directory = File(SettingUtils.getFolder())
                if (!directory.exists()) {
                    directory.mkdirs()
                }
                // An empty extension still leaves a trailing dot, e.g. "12345.".
                val file = File(directory.absolutePath + "/" + timestamp + "." + typeFile)
                if (!file.exists()) {
                    file.createNewFile()
                }
                path = file.absolutePath
                // FileOutputStream truncates any file that already exists at this path.
                out = FileOutputStream(file)
            } else {
                // Type 1 goes to movies, type 2 to music, anything else to pictures
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, title + "_" + timestamp + "." + typeFile)
                // A null type also falls into this first branch, so it is saved as an image/jpeg
                // entry.
                var uri =
                    if (type != StarMakerObject.VIDEO && type != StarMakerObject.SOUND) {
                        values.put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_PICTURES
                        )
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                        contentResolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values
                        )
                    } else if (type == StarMakerObject.SOUND) {
                        values.put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_MUSIC
                        )
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp4")
                        contentResolver.insert(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            values
                        )
                    } else {
                        values.put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_MOVIES
                        )
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                        contentResolver.insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            values
                        )
                    }
                // If insert returns null, the path becomes "null" and the assertion on the next
                // line throws, which the catch below reports as a failure.
                path = uri.toString()
                out = contentResolver.openOutputStream(uri!!)
            }
            val `in`: InputStream = body.byteStream()
            // Cancellation is checked once per chunk, before each read.
            while (!taskDownload!!.isCancelled) {
                var bytesReading = `in`.read(fileReader)
                if (bytesReading == -1) {
                    // The final broadcast carries the last size text and the saved path. For an
                    // empty body the size text is "".
                    sendProgressUpdate(
                        ResultDownload(
                            fail = false,
                            complete = true,
                            progress = 100,
                            currentDownloadSize = fileSizeString,
                            path = path
                        )
                    )
                    return true
                }
                // Only the bytes actually read are written, because read may fill less than the
                // 4096-byte buffer.
                out!!.write(fileReader, 0, bytesReading)

                fileSizeDownloaded += bytesReading
                // Progress is a percentage, e.g. 2048 of 8192 bytes gives 25; an unknown length
                // (-1) leaves it at 0 and shows only the size read so far.
                progress = if (fileSize > 0) (100 * fileSizeDownloaded / fileSize).toInt() else 0
                // The text shows the bytes downloaded so far, followed by " / " and the total only
                // when the length is known.
                fileSizeString = Formatter.formatShortFileSize(
                    this,
                    fileSizeDownloaded
                ) + if (fileSize > 0) " / " + Formatter.formatShortFileSize(this, fileSize) else ""
                // An update goes out after every chunk, so an 8 MiB body sends at least 2048 of
                // them.
                sendProgressUpdate(
                    ResultDownload(
                        fail = false,
                        complete = false,
                        progress = progress,
                        currentDownloadSize = fileSizeString,
                        path = null
                    )
                )
                Log.d(TAG, "Download : " + progress);
            }
            // This is reached only after cancellation. No broadcast is sent, so receivers get no
            // final state.
            return false
        } catch (e: Exception) {
            // Open, insert and read errors all end here with a failure broadcast.
            Log.e(TAG, "Write file error : " + e.toString())
            sendProgressUpdate(ResultDownload(true, false, 0, "", null))
            Log.d(TAG, "End write file")
            return false
        } finally {
            // Closing the body also closes its byte stream and releases the connection.
            out?.close()
            body.close()
        }
    }

    /**
     * Holds the whole Retrofit response and writes its body off the main thread. The Boolean from
     * writeFile is dropped, because every outcome is already broadcast.
     */
    inner class TaskDownload(
        var responseBody: Response<ResponseBody>,
        var typeFile: String
    ) :
        AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg voids: Void?): Void? {
            writeFile(responseBody.body()!!, typeFile)
            return null
        }

        /**
         * Runs on the main thread after cancel; writeFile stops on its own at its next flag check.
         */
        override fun onCancelled() {
            super.onCancelled()
            Log.d(TAG, "Task cancel")
        }
    }

    inner class MyBinder : Binder() {
        /**
         * Lets a client bound in the same process call setLink and cancel directly on this
         * instance.
         */
        fun getService(): DownloadVideoService {
            return this@DownloadVideoService
        }
    }

    companion object {
        const val TAG = "DownloadVideoService"
    }

    /**
     * The download does not outlive the service, however it is stopped.
     */
    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    override fun stopService(name: Intent?): Boolean {
        // Stopping a service through this one also cancels the current download.
        cancel()
        return super.stopService(name)
    }
}
