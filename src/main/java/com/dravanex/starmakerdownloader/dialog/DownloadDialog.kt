/*
 * Shows a progress dialog that cannot be dismissed by back or outside touch while one StarMaker
 * recording's video, audio or cover image downloads. onCreate picks the download URL from the
 * passed object and type, binds DownloadVideoService, and hands it the song title, URL and type
 * once connected. A local broadcast receiver then updates the arc and label on progress, and
 * reports completion or failure to the DownloadImpl the caller supplied. The cancel button stops
 * the service, and onDestroy undoes the binding and the receiver registration.
 */
package com.dravanex.starmakerdownloader.dialog

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.github.lzyzsd.circleprogress.ArcProgress
import com.google.android.material.button.MaterialButton
import com.dravanex.starmakerdownloader.R
import com.dravanex.starmakerdownloader.entity.StarMakerObject
import com.dravanex.starmakerdownloader.service.DownloadVideoService

class DownloadDialog : DialogFragment() {

    var starMakerObject: StarMakerObject? = null

    lateinit var cancelButton: MaterialButton
    lateinit var currentDownloadTextView: TextView
    var progressBar: ArcProgress? = null
    var titleTextView: TextView? = null

    /**
     * Set true only in onServiceConnected and false in onServiceDisconnected; it gates the cancel
     * call so the service is only touched while connected.
     */
    var isBound = false
    lateinit var broadcastReceiver: BroadcastReceiver

    // 1 = video, 2 = audio, 3 = cover image
    var type: Int = StarMakerObject.IMAGE
    var isMp3 = false
    /**
     * The URL passed to the service, chosen in onCreate by type.
     */
    var path = ""
    var isNeedConvert = false

    var mService: DownloadVideoService? = null
    var serviceConnection: ServiceConnection? = null

    /**
     * Must be set through setDownloadImpl before the service sends a complete or fail broadcast,
     * because the receiver dereferences it with !!.
     */
    var mDownloadImpl: DownloadImpl? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate()")
        // The keys "type" and "starObject" must match the ones newInstance writes.
        arguments?.apply {
            type = getInt("type")
            starMakerObject = getSerializable("starObject") as StarMakerObject?
        }
        // Without an object the dialog is dismissed, but the steps after this if/else still run.
        if (starMakerObject == null) {
            Toast.makeText(context!!, R.string.error_pin_object, Toast.LENGTH_SHORT).show()
            this.dismissAllowingStateLoss()
        } else {
            // Runs before onCreateView, so progressBar is still null here and the call changes
            // nothing.
            refreshProgress()
            when (type) {
                StarMakerObject.VIDEO -> {
                    // Prefers mp4_media_url; if it is null, media_url is used, and the !! throws
                    // when both are null.
                    path =
                        starMakerObject?.recording?.mp4_media_url ?: starMakerObject?.recording?.media_url!!
                }
                StarMakerObject.SOUND -> {
                    path =
                        starMakerObject?.recording?.media_url.toString()
                }
                StarMakerObject.IMAGE -> {
                    path = starMakerObject?.recording?.cover_image!!
                    // drop the query string from the image URL
                    if (path.contains("?"))
                        // lastIndexOf cuts at the last '?', so "a.jpg?x=1" becomes "a.jpg" and
                        // "a?b?c" becomes "a?b".
                        path = path.substring(
                            0,
                            path.lastIndexOf("?")
                        )
                }
                else -> {
                    Toast.makeText(context, R.string.not_found_video, Toast.LENGTH_SHORT).show()
                    this.dismissAllowingStateLoss()
                }
            }
        }
        serviceConnection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
                isBound = false
                Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT).show()
                this@DownloadDialog.dismissAllowingStateLoss()
            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // Assumes the binder comes from DownloadVideoService's MyBinder; another binder
                // type would make this cast throw.
                mService = (service as DownloadVideoService.MyBinder).getService()
                isBound = true
                // A null song title throws at the !! before setLink is reached.
                if (isBound && mService != null) mService!!.setLink(
                    starMakerObject?.song?.title!!,
                    path,
                    type
                )
            }
        }
        val intent = Intent(context, DownloadVideoService::class.java)
        context?.bindService(intent, serviceConnection!!, Context.BIND_AUTO_CREATE)
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val action = intent?.action
                if (intent != null && action != null)
                    when (action) {
                        BROADCAST_UPDATE_PROGRESS -> {
                            // "complete" is checked before "fail", so a broadcast carrying both
                            // counts as finished; only broadcasts with neither update the
                            // progress.
                            if (intent.getBooleanExtra("complete", false)) {
                                mDownloadImpl!!.downloadFinish(type, starMakerObject!!.isVideo, intent.getStringExtra("path")!!)
                            } else if (intent.getBooleanExtra("fail", false)) {
                                mDownloadImpl!!.downloadError()
                            } else {
                                progressBar?.progress = intent.getIntExtra("progress", 0)
                                // currentDownloadTextView is lateinit, so a progress broadcast
                                // that arrives before initViews runs would throw.
                                currentDownloadTextView.text = intent.getStringExtra("currentDownload")
                            }
                        }
                    }
            }
        }
        LocalBroadcastManager.getInstance(context!!).registerReceiver(broadcastReceiver, IntentFilter(BROADCAST_UPDATE_PROGRESS))
    }

    fun setDownloadImpl(downloadImpl: DownloadImpl) {
        mDownloadImpl = downloadImpl
    }

    fun refreshProgress() {
        progressBar?.progress = 0
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // With this off, only the cancel button or a service event closes the dialog.
        this.isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreate()")
        val view = inflater.inflate(R.layout.dialog_download, container, false)
        initViews(view)
        return view
    }

    fun initViews(view: View) {
        currentDownloadTextView = view.findViewById(R.id.currentDownload)
        // ArcProgress takes the integer "progress" extra straight from the broadcast, with no
        // scaling.
        progressBar = view.findViewById(R.id.progress)
        titleTextView = view.findViewById(R.id.title)
        cancelButton = view.findViewById(R.id.cancel)
        progressBar?.progress = 0
        cancelButton.setOnClickListener {
            // Cancels the service only while bound; the dialog is dismissed either way.
            if (isBound && mService != null) mService!!.cancel()
            this.dismissAllowingStateLoss()
        }
        titleTextView?.text = starMakerObject?.song?.title
    }

    override fun onDestroy() {
        super.onDestroy()
        // The binding made in onCreate is released whether or not the service has connected yet
        // or has since disconnected, as bindService asks.
        if (serviceConnection != null) context?.unbindService(serviceConnection!!)
        // Pairs with the registerReceiver call in onCreate, using the same LocalBroadcastManager
        // instance.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(broadcastReceiver)
    }

    /**
     * Callbacks for the host: downloadFinish gets the dialog's type, the object's isVideo flag and
     * the saved file path taken from the broadcast.
     */
    interface DownloadImpl {
        fun downloadError()
        fun downloadFinish(type: Int, isVideo: Boolean, path: String)
    }

    companion object {
        const val TAG = "DownloadDialog"
        /**
         * The action string the service must use on its local broadcasts for this receiver to see
         * them.
         */
        const val BROADCAST_UPDATE_PROGRESS = "update_progress"
        /**
         * Stores type and object in the arguments Bundle, so the values are read again when the
         * fragment is recreated.
         */
        fun newInstance(type: Int, starMakerObject: StarMakerObject): DownloadDialog {
            val downloadDialog = DownloadDialog()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putSerializable("starObject", starMakerObject)
            downloadDialog.arguments = bundle
            return downloadDialog
        }
    }
}
