/*
 * Turns a StarMaker link from the text field, the clipboard or a shared intent into a downloaded
 * file and a saved history entry. getRealLink follows redirects off the main thread and crawUrl
 * pulls the recording id out of the final URL. crawUrl then asks the server for the recording's
 * details, and handleResponse shows them in a ChooseDownloadDialog. That dialog calls download,
 * which builds the History record and opens a DownloadDialog. Its callbacks end in downloadFinish,
 * which either converts sound to MP3 or stores the entry at once. The history, progressDialog and
 * active fields are shared across these steps, so history must be set by download before
 * downloadFinish runs.
 */
package com.dravanex.starmakerdownloader.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.dravanex.starmakerdownloader.R
import com.dravanex.starmakerdownloader.dialog.ChooseDownloadDialog
import com.dravanex.starmakerdownloader.dialog.DownloadDialog
import com.dravanex.starmakerdownloader.entity.History
import com.dravanex.starmakerdownloader.entity.StarMakerObject
import com.dravanex.starmakerdownloader.service.ApiService
import com.dravanex.starmakerdownloader.service.TLSSocketFactory
import com.dravanex.starmakerdownloader.task.ConvertToMp3
import com.dravanex.starmakerdownloader.task.ConvertToMp3BelowO
import com.dravanex.starmakerdownloader.util.ClipUtil
import com.dravanex.starmakerdownloader.util.InternetConnection
import com.dravanex.starmakerdownloader.util.SettingUtils
import com.dravanex.starmakerdownloader.util.StringUtils
import com.dravanex.starmakerdownloader.viewmodel.HistoryViewModel
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.UnknownHostException
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Callable

/**
 * Acts as the callback target for both download dialogs and the MP3 conversion task, so their
 * results come back to this one instance.
 */
class DownloadFragment : Fragment(), View.OnClickListener, DownloadDialog.DownloadImpl,
    ChooseDownloadDialog.DownloadImp, ConvertToMp3.ConvertEvent {

    var mActivity: Activity? = null
    var mContext: Context? = null

    /**
     * Created in onCreate and fed by getRealLink and crawUrl.
     */
    var mCompositeDisposable: CompositeDisposable? = null

    lateinit var  urlEditText: TextInputEditText
    lateinit var  pasteButton: Button
    lateinit var  downloadButton: Button

    lateinit var  btnDownloadOther: View
    lateinit var  layoutInfo: View
    lateinit var  thumbnailVideo: ImageView
    lateinit var  avatarVideo: ImageView
    lateinit var  tvTitle: TextView
    lateinit var  tvCreator: TextView

    /**
     * Working copy of the link being processed; it is reassigned from the clipboard, the text
     * field or the shared intent before each use.
     */
    var star_link = ""

    /**
     * Non-null only between a successful response and the moment the choose dialog is shown, and
     * cleared again in handleError.
     */
    var mStarMakerObject: StarMakerObject? = null


    var progressDialog: ProgressDialog? = null
    var downloadDialog: DownloadDialog? = null
    var chooseDownloadDialog: ChooseDownloadDialog? = null

    /**
     * Pending download record: built in download, given its path in downloadFinish, and set back
     * to null once stored or once conversion fails. Null in downloadFinish means there is nothing
     * to record, so failure is reported.
     */
    var history: History? = null
    lateinit var historyViewModel: HistoryViewModel

    /**
     * True from onStart until onStop or onSaveInstanceState; downloadFinish shows the converting
     * dialog only while this is true.
     */
    var active = false

    companion object {
        fun newInstance(): DownloadFragment {
            return DownloadFragment()
        }

        const val TAG = "DownloadFragment"

        /**
         * Tags under which each dialog is added to the fragment manager, so an earlier instance
         * can be found and dismissed before a new one is shown.
         */
        const val TAG_DOWNLOAD_DIALOG = "download_dialog"
        const val TAG_CHOOSE_DOWNLOAD = "choose_download_dialog"
    }

    override fun onStart() {
        super.onStart()
        active = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity
        mContext = context
        mCompositeDisposable = CompositeDisposable()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Scoped to the activity, so the same HistoryViewModel instance is shared with anything
        // else in that activity that asks for it.
        historyViewModel =
            ViewModelProviders.of(requireActivity()).get(HistoryViewModel::class.java)

        // Placeholder dialog for onDestroy to check; showProgressDialog replaces it with a new one
        // on every use.
        progressDialog = ProgressDialog(context)
        progressDialog?.setCancelable(false)


        val view = inflater.inflate(R.layout.fragment_download, container, false)
        initViews(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        if (mStarMakerObject != null) {
            Log.d(TAG, "Activity resume to download")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // After state is saved the fragment is treated as inactive, so a conversion that starts
        // now shows no progress dialog.
        active = false
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop()")
        active = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Requests still running would answer into a fragment that is gone.
        mCompositeDisposable?.clear()
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.cancel()
            }
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
    }


    /**
     * Binds the views, routes all three buttons to onClick and runs any link the activity was
     * started with.
     */
    fun initViews(v: View) {
        urlEditText = v.findViewById(R.id.url)
        pasteButton = v.findViewById(R.id.paste)
        downloadButton = v.findViewById(R.id.download)

        layoutInfo = v.findViewById(R.id.layoutInfo)
        thumbnailVideo = v.findViewById(R.id.ivThumbnail)
        avatarVideo = v.findViewById(R.id.ivAvatar)
        tvTitle = v.findViewById(R.id.tvTitle)
        tvCreator = v.findViewById(R.id.tvCreator)


        btnDownloadOther = v.findViewById(R.id.downloadOther)

        pasteButton.setOnClickListener(this)
        downloadButton.setOnClickListener(this)
        btnDownloadOther.setOnClickListener(this)


        // A link shared into the app is processed right away and then consumed
        val activity = requireActivity()
        if (activity.intent != null) {
            if (activity.intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
                star_link = activity.intent.getStringExtra(Intent.EXTRA_TEXT) ?: ""
                if (star_link.isNotEmpty()) {
                    // An empty result counts as an unrecognised link and leads to the error_link
                    // toast below.
                    star_link = StringUtils.isStarMakerLink(star_link)!!
                    urlEditText.setText(star_link)
                    // Blanking the extra on the activity's own intent means a recreated view finds
                    // an empty string, which the isNotEmpty check above skips, so the same link is
                    // not fetched twice.
                    activity.intent.putExtra(Intent.EXTRA_TEXT, "")
                    if (star_link.isNotEmpty()) {
                        getRealLink(star_link)
                    } else {
                        Toast.makeText(requireContext(), R.string.error_link, Toast.LENGTH_SHORT)
                            .show()
                    }
                    star_link = ""
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SettingUtils.isRemoveAds()
    }


    /**
     * Paste only fills the field; nothing is fetched until the download button is pressed.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.paste) {
            val context = requireContext()
            star_link = ClipUtil.getClip(context)
            if (star_link.isEmpty()) {
                Toast.makeText(context, R.string.not_found_link, Toast.LENGTH_SHORT).show()
            } else {
                urlEditText.setText(star_link)
                Toast.makeText(context, R.string.paste_link, Toast.LENGTH_SHORT).show()
            }
        } else if (v.id == R.id.download) {
            if (urlEditText.text.toString().isEmpty()) {
                Toast.makeText(requireContext(), R.string.please_enter_link, Toast.LENGTH_SHORT)
                    .show()
            } else {
                // The field is rewritten with the normalised link, or emptied when it is not
                // recognised.
                star_link = urlEditText.text.toString()
                star_link = StringUtils.isStarMakerLink(star_link)!!
                urlEditText.setText(star_link)
                if (star_link.isNotEmpty()) {
                    getRealLink(star_link)
                } else {
                    Toast.makeText(requireContext(), R.string.error_link, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        } else if (v.id == R.id.downloadOther) {
            // Undoes the layout swap made by updateInfoVideo so a new link can be entered.
            layoutInfo.visibility = View.GONE
            requireView().findViewById<TextInputLayout>(R.id.layoutUrl).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layoutButton).visibility = View.VISIBLE

        }
    }


    /**
     * Resolves a short or shared link to the address it finally lands on, without any proxy. The
     * work runs on the IO scheduler and the result comes back on the main thread. Any failure ends
     * as an empty string rather than an error.
     */
    fun getRealLink(url: String) {
        Observable.fromCallable(Callable<String> {
            var returnValue = ""
            val urlObject = URL(url)
            val urlConnection = urlObject.openConnection(Proxy.NO_PROXY) as HttpURLConnection
            // Ten seconds to connect and ten to read; a timeout lands in the catch and yields an
            // empty string.
            urlConnection.connectTimeout = 10000
            urlConnection.readTimeout = 10000
            try {
                // Reading responseCode sends the request; with HttpURLConnection's default
                // redirect following, the connection's url afterwards is the final address.
                val code = urlConnection.responseCode
                Log.d(TAG, "Status : $code")
                if (code == HttpURLConnection.HTTP_OK) {
                    urlConnection.instanceFollowRedirects = false
                    returnValue = if (urlConnection.url != null) {
                        urlConnection.url.toString()
                    } else {
                        ""
                    }
                } else {
                    // Any status other than 200 leaves returnValue empty.
                    Log.d(TAG, "Status : $code")
                }
            } catch (e1: Exception) {
            } finally {
                urlConnection.disconnect()
            }
            // Empty on a non-200 status, a timeout or any exception.
            returnValue
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            Observer<String> {
            override fun onSubscribe(d: Disposable) {
                mCompositeDisposable?.add(d)
            }

            // An empty string reaches crawUrl too, where it matches no key and produces the
            // wrong_link toast.
            override fun onNext(s: String) {
                crawUrl(s)
            }

            override fun onError(e: Throwable) {
                crawUrl("")
            }

            override fun onComplete() {

            }
        })
    }

    /**
     * Extracts the recording id from the expanded URL, trying the recordingId query key first,
     * then a recordings path segment, then a videoinfo path segment. It builds the detail URL and
     * fetches it through Retrofit. An URL matching none of the keys stops here with a toast before
     * any progress dialog is shown.
     */
    fun crawUrl(expandedURL: String) {
        layoutInfo.visibility = View.GONE
        // Example: for "...?recordingId=12345&from=x", start points at "recordingId", adding its
        // 11 characters plus 1 skips the "=", and the substring up to "&" is "12345". For
        // "/recordings/12345/..." the id ends at the next "/". Without a following "&" or "/" the
        // id runs to the end of the URL.
        // The recording id follows the matched key and its separator character
        val id = if (expandedURL.contains("recordingId")) {
            val start = expandedURL.indexOf("recordingId")
            val end = expandedURL.indexOf("&", start).takeIf { it >= 0 } ?: expandedURL.length
            expandedURL.substring(start + "recordingId".length + 1, end)
        } else if (expandedURL.contains("recordings")) {
            // Example: in ".../recordings/12345/x", start lands on "1" after the 10 letters and
            // the "/", and end stops at the following "/".
            val start = expandedURL.indexOf("recordings") + "recordings".length + 1
            val end = expandedURL.indexOf("/", start).takeIf { it >= 0 } ?: expandedURL.length
            expandedURL.substring(start, end)
        } else if (expandedURL.contains("videoinfo")) {
            val start = expandedURL.indexOf("videoinfo") + "videoinfo".length + 1
            val end = expandedURL.indexOf("/", start).takeIf { it >= 0 } ?: expandedURL.length
            expandedURL.substring(start, end)
        } else {
            Toast.makeText(context, R.string.wrong_link, Toast.LENGTH_SHORT).show()
            return
        }
        // The result has the form server +
        // "api/recordings/12345/share/detail?ts=<seconds>&from_sid=0"; ts is the current time in
        // whole seconds, from milliseconds divided by 1000.
        val url = SettingUtils.getServer() + "api/recordings/" + id + "/share/detail?ts=" + System.currentTimeMillis() / 1000 + "&from_sid=0"
        showProgressDialog(R.string.processing_link)
        // This default client is kept when TLSSocketFactory throws one of the caught exceptions or
        // exposes no trust manager.
        var client = OkHttpClient()
        try {
            val sslContext = TLSSocketFactory()
            if (sslContext.trustManager != null) {
                // The factory and its own trust manager are both handed to OkHttp, which needs the
                // trust manager alongside the socket factory.
                client = OkHttpClient.Builder()
                    .sslSocketFactory(sslContext, sslContext.trustManager!!)
                    .build()
            }
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        }
        val service = Retrofit.Builder().baseUrl(SettingUtils.getServer())
            .client(client).addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(ApiService::class.java)

        // The request is added to mCompositeDisposable, which onDestroy clears; the response is
        // delivered on the main thread because handleResponse and handleError touch views and
        // dialogs.
        mCompositeDisposable?.add(
            service.crawlUrl(url).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(
                    Consumer { starMakerObject -> handleResponse(starMakerObject) },
                    Consumer { error -> handleError(error) })
        )
    }

    /**
     * Dismisses and drops any earlier dialog first, so only one progress dialog is on screen at a
     * time. The dialog cannot be cancelled, so it stays until dismissProgressDialog is called from
     * a response, error or conversion callback.
     */
    fun showProgressDialog(message: Int) {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing)
                progressDialog!!.dismiss()
            progressDialog = null
        }

        progressDialog = ProgressDialog(context)
        progressDialog?.setCancelable(false)
        progressDialog?.setMessage(resources.getString(message))
        progressDialog?.show()

    }

    /**
     * Only hides the dialog and keeps the reference; onDestroy and the next showProgressDialog
     * deal with it later.
     */
    fun dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Swaps the URL input and buttons for the info card. Cover and avatar images load through
     * Glide only when the recording or user part is present, while the title requires the song
     * part.
     */
    private fun updateInfoVideo(starMakerObject: StarMakerObject) {
        layoutInfo.visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(R.id.layoutUrl).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layoutButton).visibility = View.GONE
        if (starMakerObject.recording != null) {
            Glide.with(requireContext()).load(starMakerObject.recording!!.cover_image)
                .into(requireView().findViewById<AppCompatImageView>(R.id.ivThumbnail))
        }

        if (starMakerObject.user != null) {
            Glide.with(requireContext()).load(starMakerObject.user!!.profileImage)
                .into(requireView().findViewById<CircleImageView>(R.id.ivAvatar))
            tvCreator.text = starMakerObject.user!!.name
        }
        tvTitle.text = starMakerObject.song!!.title
    }


    /**
     * Shows the fetched details, then replaces any choose dialog still added under its tag with a
     * fresh one built from this object. The new dialog is not cancellable, so the user must pick
     * an option, which ends in download on this fragment.
     */
    private fun handleResponse(starMakerObject: StarMakerObject?) {
        Log.d(TAG, "handleResponse()")
        updateInfoVideo(starMakerObject!!)
        dismissProgressDialog()
        if (starMakerObject != null) {
            this.mStarMakerObject = starMakerObject
            chooseDownloadDialog =
                fragmentManager!!.findFragmentByTag(TAG_CHOOSE_DOWNLOAD) as ChooseDownloadDialog?

            if (chooseDownloadDialog != null && chooseDownloadDialog!!.isAdded) {
                chooseDownloadDialog!!.dismissAllowingStateLoss()
            }
            this.chooseDownloadDialog =
                ChooseDownloadDialog.newInstance(this.mStarMakerObject!!)
            chooseDownloadDialog!!.isCancelable = false
            chooseDownloadDialog!!.setDownloadImp(this)
            chooseDownloadDialog!!.show(fragmentManager!!, TAG_CHOOSE_DOWNLOAD)
            // The object has already been handed to ChooseDownloadDialog.newInstance, so the field
            // is cleared.
            this.mStarMakerObject = null
        } else {
            Toast.makeText(context, R.string.processing_link_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * UnknownHostException means the server's name could not be resolved, which is reported as a
     * connection problem; every other error gets the generic crawl_fail message.
     */
    private fun handleError(error: Throwable) {
        Log.d(TAG, "handleError() : $error")
        dismissProgressDialog()
        mStarMakerObject = null
        if (error is UnknownHostException) {
            Toast.makeText(requireContext(), R.string.error_internet, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, R.string.crawl_fail, Toast.LENGTH_SHORT).show()
        }
        Log.d(TAG, "Error : $error")
    }


    /**
     * Called by the choose dialog with the selected type. Checks connectivity first, then records
     * a History entry using the recording description or the no_description text as fallback. The
     * path starts empty and is filled in by downloadFinish. Any earlier download dialog is
     * dismissed before a new one is shown for this object.
     */
    override fun download(isVideo: Boolean, type: Int, videoDownload: StarMakerObject) {
        if (!InternetConnection.checkConnection(requireContext())) {
            Toast.makeText(requireContext(), R.string.error_internet, Toast.LENGTH_SHORT).show()
            return
        }
        var description = getString(R.string.no_description)

        if (videoDownload.recording?.recording_desc != null) {
            description = videoDownload.recording?.recording_desc!!
        }

        history = History(
            videoDownload.song?.title!!,
            type,
            videoDownload.recording?.web_url!!,
            videoDownload.recording?.cover_image!!,
            description,
            System.currentTimeMillis(),
            ""
        )


        downloadDialog = fragmentManager!!.findFragmentByTag(TAG_DOWNLOAD_DIALOG) as DownloadDialog?

        if (downloadDialog != null) {
            if (downloadDialog!!.isAdded) {
                downloadDialog!!.dismissAllowingStateLoss()
            }
            downloadDialog = null
        }
        this.downloadDialog = DownloadDialog.newInstance(type, videoDownload)
        this.downloadDialog!!.setDownloadImpl(this)
        this.downloadDialog!!.show(fragmentManager!!, TAG_DOWNLOAD_DIALOG)
    }


    /**
     * Looks the dialog up by tag rather than using the field; refreshProgress runs before the
     * dialog is dismissed.
     */
    fun dismissDialogDownload() {
        val downloadDialog = fragmentManager!!.findFragmentByTag(TAG_DOWNLOAD_DIALOG) as DownloadDialog
        downloadDialog.refreshProgress()
        downloadDialog.dismissAllowingStateLoss()
    }

    override fun downloadError() {
        dismissDialogDownload()
        // runOnUiThread makes the toast run on the main thread whichever thread delivered the
        // callback.
        requireActivity().runOnUiThread { Toast.makeText(context!!, R.string.download_fail, Toast.LENGTH_SHORT).show() }
    }

    /**
     * For the SOUND type the downloaded file is converted to MP3, and history stays set so
     * convertError can delete the source. From Android O the path is parsed as a Uri for
     * ConvertToMp3; below O the plain path goes to ConvertToMp3BelowO. Any other type is inserted
     * into history at once and announced to the media scanner.
     */
    override fun downloadFinish(type: Int, isVideo: Boolean, path: String) {
        if (history == null) {
            Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT).show()
            return
        }
        history!!.path = path
        dismissDialogDownload()

        if (type == StarMakerObject.SOUND) {
            if (active) {
                showProgressDialog(R.string.converting_to_mp3)
            }
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                ConvertToMp3(
                    requireContext(),
                    historyViewModel,
                    history!!,
                    this
                ).execute(
                    Uri.parse(
                        path
                    )
                )
            } else {
                ConvertToMp3BelowO(
                    historyViewModel,
                    history!!,
                    this
                ).execute(
                    path
                )
            }
        } else {
            // Covers the case where onCreateView has not run on this instance, so the lateinit
            // view model was never assigned.
            if (!this::historyViewModel.isInitialized) {
                historyViewModel =
                    ViewModelProviders.of(requireActivity()).get(HistoryViewModel::class.java)
            }
            historyViewModel.insert(history!!)
            galleryAddPic(history!!.path)
            history = null

            requireActivity().runOnUiThread { Toast.makeText(context!!, R.string.download_successful, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Removes the downloaded source file so a failed conversion leaves nothing behind. A content
     * Uri is deleted through the ContentResolver and anything else as a plain file path. It then
     * drops the pending history record.
     */
    override fun convertError() {
        dismissProgressDialog()
        if (history != null) {
            if (history!!.path != "") {
                // From Android O the path is the download's MediaStore Uri, not a file.
                val uri = Uri.parse(history!!.path)
                if (uri.scheme == "content") {
                    requireContext().contentResolver.delete(uri, null, null)
                } else {
                    val file = File(
                        history!!.path
                    )
                    file.delete()
                }
            }
        }
        history = null
        Toast.makeText(context, R.string.convert_mp3_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * The history record and view model were handed to the conversion task when it started, so
     * this only closes the dialog and reports success.
     */
    override fun convertSuccess(fileMp3: String) {
        dismissProgressDialog()
        Toast.makeText(context, R.string.convert_mp3_success, Toast.LENGTH_SHORT).show()
    }


    /**
     * Sends a media scanner broadcast with the path parsed as a Uri so the file can show up in
     * gallery apps; any exception is only logged.
     */
    private fun galleryAddPic(path: String) {
        try {
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val contentUri = Uri.parse(path)
            mediaScanIntent.data = contentUri
            this.context?.sendBroadcast(mediaScanIntent)
        } catch (e: Exception) {
            Log.d(TAG, "galleryAddPic() error : $e")
        }
    }

}
