/*
 * The dialog offers up to three downloads for one StarMakerObject: video, sound and cover image.
 * onCreate reads the object from the arguments bundle. initViews then binds the buttons and lets
 * setEnableDownload hide those whose data the recording lacks. A click on a button whose data is
 * present dismisses the dialog and passes the object, isVideo and a type constant to the
 * DownloadImp callback; otherwise a toast is shown. setDownloadImp must be called before any
 * click, because mDownloadImp is lateinit.
 */
package com.dravanex.starmakerdownloader.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dravanex.starmakerdownloader.R
import com.dravanex.starmakerdownloader.entity.StarMakerObject

class ChooseDownloadDialog : DialogFragment() {
    /**
     * Stays false until setEnableDownload runs, and is passed unchanged to every download
     * callback.
     */
    var isVideo: Boolean = false
    lateinit var closeButton: ImageView
    lateinit var downloadVideo: View
    lateinit var downloadSound: View
    lateinit var downloadCoverImage: View
    var videoDownload: StarMakerObject? = null
    lateinit var mDownloadImp: DownloadImp

    fun setDownloadImp(downloadImp: DownloadImp) {
        mDownloadImp = downloadImp
    }

    companion object {
        const val TAG = "ChooseDownloadDialog"
        fun newInstance(videoDownload: StarMakerObject): ChooseDownloadDialog {
            val fragment = ChooseDownloadDialog()
            val args = Bundle()
            // The object must be Serializable; onCreate reads it back under the same "video" key.
            args.putSerializable("video", videoDownload)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        if (arguments != null) {
            // A missing "video" entry leaves videoDownload null, which initViews reports with a
            // toast before dismissing.
            videoDownload = arguments?.getSerializable("video") as StarMakerObject?
        }
        Log.d(TAG, "onCreate()")

    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart()")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        Log.d(TAG, "show()")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d(TAG, "onCreateView()")

        // Clears the default window background so only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val view = inflater.inflate(R.layout.dialog_choose_download, container, false)
        initViews(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume()")
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause()")
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop()")
    }


    fun initViews(view: View) {
        closeButton = view.findViewById(R.id.close)
        downloadVideo = view.findViewById(R.id.downloadVideo)
        downloadSound = view.findViewById(R.id.downloadSound)
        downloadCoverImage = view.findViewById(R.id.downloadCover)

        if (videoDownload == null) {
            Toast.makeText(context, R.string.error_video_null, Toast.LENGTH_SHORT).show()
            // The click listeners below are still attached after this dismissal.
            dismissAllowingStateLoss()
        } else {
            setEnableDownload()
        }

        closeButton.setOnClickListener { dismiss() }

        downloadVideo.setOnClickListener {
            // Prefers mp4_media_url and falls back to media_url; the chosen URL must be non-empty
            // for the download to proceed.
            val mUrl = videoDownload?.recording?.mp4_media_url ?: videoDownload?.recording?.media_url!!

            if (isVideo && !TextUtils.isEmpty(mUrl)) {
                dismiss()
                mDownloadImp.download(isVideo, StarMakerObject.VIDEO, videoDownload!!)
            } else {
                Toast.makeText(context, R.string.not_found_video_toast, Toast.LENGTH_SHORT).show()
            }
        }

        downloadSound.setOnClickListener {
            // Video items need audio_url, while non-video items use media_url as their sound
            // source.
            if ((isVideo && videoDownload?.recording?.audio_url != null) || (!isVideo && videoDownload?.recording?.media_url != null)) {
                dismiss()
                mDownloadImp.download(isVideo, StarMakerObject.SOUND, videoDownload!!)
            } else {
                Toast.makeText(context, R.string.not_found_sound_toast, Toast.LENGTH_SHORT).show()
            }
        }

        downloadCoverImage.setOnClickListener {
            if (videoDownload?.recording?.cover_image !=null) {
                dismiss()
                mDownloadImp.download(isVideo, StarMakerObject.IMAGE, videoDownload!!)
            } else {
                Toast.makeText(context, R.string.not_found_image_toast, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Touches the lateinit button views, so it must run only after initViews has bound them.
     */
    fun setEnableDownload() {
        val recording = videoDownload

        if (recording == null) return
        // A null recording or media_type counts as not video; "video_native" already contains
        // "video", so the second test adds nothing.
        isVideo = recording.recording?.media_type?.contains("video") == true || recording.recording?.media_type?.contains("video_native") == true


        // The video option is hidden when the item is not video or has no url.
        if (!(isVideo && (recording.recording?.mp4_media_url != null || recording.recording?.media_url != null)))
            downloadVideo.setVisibility(View.GONE)

        // Sound visibility depends only on media_type containing "audio". For example, media_type
        // "video" hides the button even when audio_url is set, although the click handler would
        // accept that case.
        if (recording.recording?.media_type?.contains("audio") == true) downloadSound.setVisibility(View.VISIBLE)
        else downloadSound.setVisibility(View.GONE)

        if (recording.recording?.cover_image == null) {
            downloadCoverImage.setVisibility(View.GONE)
        }
    }


    /**
     * The type argument is StarMakerObject.VIDEO, SOUND or IMAGE, one for each of the three click
     * handlers.
     */
    interface DownloadImp {
        fun download(isVideo: Boolean, type: Int, videoDownload: StarMakerObject)
    }

}
