/*
 * Shows the details of one History record in a title-less dialog. onCreate inflates the layout and
 * then calls initViews, which binds the views, wires the close icon and either loads a banner ad
 * or hides it, depending on SettingUtils.isRemoveAds(). It then loads the cover image with Glide
 * and fills the title, description and link fields through getHtml. initViews must run after
 * setContentView, because findViewById searches the inflated layout and would find nothing before
 * it.
 */
package com.dravanex.starmakerdownloader.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.dravanex.starmakerdownloader.R
import com.dravanex.starmakerdownloader.entity.History
import com.dravanex.starmakerdownloader.util.SettingUtils

class InfoDialog(context: Context, val history: History) : Dialog(context) {
    companion object {
        const val TAG = "InfoDialog"
    }

    lateinit var adView: AdView
    lateinit var closeImageView: ImageView
    lateinit var thumbnail: ImageView
    lateinit var titleTextView: TextView
    lateinit var descriptionTextView: TextView
    lateinit var starMakerLinkTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_info)
        // The window exists once the dialog is created. A transparent background hides the default
        // dialog frame, so only the layout's own drawing is visible.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initViews()
    }

    fun initViews() {
        adView = findViewById(R.id.adView)
        closeImageView = findViewById(R.id.close)
        thumbnail = findViewById(R.id.thumbnail)
        titleTextView = findViewById(R.id.title)
        descriptionTextView = findViewById(R.id.description)
        starMakerLinkTv = findViewById(R.id.starMaker_link)

        closeImageView.setOnClickListener {
            dismiss()
        }

        // The ad is requested only when ad removal is off. Otherwise the view is set to GONE, so
        // it takes up no space in the layout.
        if (!SettingUtils.isRemoveAds()) {
            val adRequest: AdRequest =
                AdRequest.Builder().build()
            adView.loadAd(adRequest)

            // These callbacks only log the ad lifecycle under TAG and do not change the dialog.
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    Log.d(TAG, "onAdLoaded")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.d(TAG, "onAdFailedToLoad : $errorCode")
                }

                override fun onAdOpened() {
                    Log.d(TAG, "onAdOpened")
                }

                override fun onAdClicked() {
                    Log.d(TAG, "onAdClicked")
                }

                override fun onAdLeftApplication() {
                    Log.d(TAG, "onAdLeftApplication")
                }

                override fun onAdClosed() {
                    Log.d(TAG, "onAdClosed")
                }
            }
        } else {
            adView.visibility = View.GONE
        }

        // Glide loads the image asynchronously, so the thumbnail fills in only after the load
        // finishes, which may be after the dialog is already showing.
        Glide.with(context).load(history.cover_image).into(thumbnail)
        titleTextView.text = getHtml(R.string.title, history.title)
        descriptionTextView.text = getHtml(R.string.description, history.description)
        starMakerLinkTv.text = getHtml(R.string.link, history.web_url)
    }

    /**
     * Bolds a resource label and appends the value. For example, a label "Title" and data "My
     * Song" become "<b>Title</b> : My Song". The data is parsed as HTML too, so any tags or
     * entities in it are rendered rather than shown literally.
     */
    fun getHtml(stringId: Int, data: String): Spanned {
        return Html.fromHtml(
            "<b>" + context.getString(stringId) + "</b>" + " : " + data
        );
    }
}
