/*
 * Shows a splash screen, then goes to the intro screen on first run or the home screen otherwise.
 * With ads removed, a 2-second timer calls goHome. Otherwise an interstitial loads alongside a
 * 30-second timer. A loaded ad cancels the timer and is shown, and goHome runs when the ad closes.
 * goHome also runs when the ad fails to load, or from the timer if the ad never arrives.
 */
package com.dravanex.starmakerdownloader.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.dravanex.starmakerdownloader.R
import com.dravanex.starmakerdownloader.util.SettingUtils

class SplashActivity : AppCompatActivity() {

    var handler: Handler? = null

    /**
     * Moves on through goHome, with its first-run check: the fallback when the ad takes too long,
     * and the fixed delay when ads are removed.
     */
    val runnable = object : Runnable {
        override fun run() {
            goHome()
        }

    }
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Each callback cancels the pending timeout and clears handler, so the timer cannot also call
     * goHome.
     */
    val adListener = object : AdListener() {
        override fun onAdClosed() {
            handler?.let {
                it.removeCallbacks(runnable)
                handler = null
            }
            goHome()
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            handler?.let {
                it.removeCallbacks(runnable)
                handler = null
            }
            goHome()
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            handler?.let {
                it.removeCallbacks(runnable)
                handler = null
            }
            // The ad exists before its listener is attached, so it is non-null here; moving on now
            // waits for onAdClosed.
            mInterstitialAd!!.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (SettingUtils.isRemoveAds()) {
            // With ads removed, a fixed 2-second delay is used; the handler is kept so that
            // onDestroy can cancel it.
            handler = Handler()
            handler!!.postDelayed(runnable, 2000)
        } else {
            mInterstitialAd = InterstitialAd(this).apply {
                adUnitId = getString(R.string.inter_splash)
                loadAd(AdRequest.Builder().build())
                adListener = this@SplashActivity.adListener
            }
            handler = Handler()
            // The splash waits at most 30000 ms for the ad before runnable moves on.
            handler!!.postDelayed(runnable, 30000)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.let {
            it.removeCallbacks(runnable)
            handler = null
        }
        // An ad that loads after this screen is gone is not shown.
        mInterstitialAd?.adListener = null
    }

    /**
     * When this screen returns with an ad already loaded, the listener is attached again and the
     * ad is shown.
     */
    override fun onResume() {
        super.onResume()
        mInterstitialAd?.let {
            if (it.isLoaded) {
                it.adListener = adListener
                it.show()
            }
        }
    }

    fun goHome() {
        // Both branches finish the splash, so back navigation does not return to it.
        if (SettingUtils.firstRun()) {
            Intent(this, IntroduceActivity::class.java).apply {
                putExtra("first_run", true)
            }.also {
                startActivity(it)
                finish()
            }
        } else {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }
}
