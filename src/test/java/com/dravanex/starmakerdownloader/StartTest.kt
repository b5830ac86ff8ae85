/*
 * Drives the app's start, its guide, the Home screen and ad removal under Robolectric, with one
 * Host per test. Host points the app's settings at a local recording server and binds the app's
 * download service. It also clears the database singleton and the view-model factory, so each test
 * starts as a new install. Each test launches an activity and taps controls by their shown label.
 * Host.settle then runs the main looper and background work, and launches any activity the app
 * started. Assertions then check the top activity, its views and SettingUtils.
 */
package com.dravanex.starmakerdownloader

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import com.dravanex.starmakerdownloader.activity.HomeActivity
import com.dravanex.starmakerdownloader.activity.IntroduceActivity
import com.dravanex.starmakerdownloader.activity.SplashActivity
import com.dravanex.starmakerdownloader.dialog.InfoDialog
import com.dravanex.starmakerdownloader.dialog.RemoveAdsDialog
import com.dravanex.starmakerdownloader.entity.History
import com.dravanex.starmakerdownloader.util.SettingUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import start.Host

/** The start, the guide, Home and removing ads. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and an empty
     * database.
     */
    private val host = Host()

    /**
     * Stops the HTTP server that Host started, so no test leaves it listening.
     */
    @After
    fun stop() = host.service.stop()

    /**
     * An ACTION_MAIN intent aimed at SplashActivity, as the launcher sends; launch runs setup, so
     * the activity is resumed before it is returned.
     */
    private fun launchSplash() = host.launch(Intent(Intent.ACTION_MAIN).setClass(host.app, SplashActivity::class.java))

    @Test
    fun firstRunGoesThroughTheAdAndTheGuideToHomeThenLaterRunsGoHome() {
        val splash = launchSplash() as SplashActivity
        assertTrue(splash.mInterstitialAd != null)
        // settle runs until the app is quiet and launches each activity the splash started, so the
        // top must now be the guide.
        host.settle()
        val guide = host.top as IntroduceActivity
        assertTrue(guide.intent.getBooleanExtra("first_run", false))
        assertEquals(View.GONE, guide.toolbar.visibility)
        // Five Next taps go from page 0 to page 5, where the button's text has become Start;
        // Previous then steps back one.
        repeat(5) { host.tap("Next") }
        assertEquals(5, guide.currentPage)
        assertEquals("Start", guide.nextButton.text.toString())
        host.tap("Previous")
        assertEquals(4, guide.currentPage)
        host.tap("Next")
        host.tap("Start")
        assertTrue(host.top is HomeActivity)
        // Finishing the guide clears the first-run flag, which is why the second splash launch
        // goes straight to Home.
        assertFalse(SettingUtils.firstRun())

        launchSplash()
        host.settle()
        assertTrue(host.top is HomeActivity)
    }

    @Test
    fun homeHasItsTabsAndItsMenuOpensTheGuideWithoutStart() {
        // Room's first page is held back, as when History opens before it arrives.
        val held = ArrayList<Runnable>()
        // Only executeOnDiskIO is held; main-thread work still goes through the default executor.
        ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) { held.add(runnable) }
        })
        val home = host.launch(Intent(host.app, HomeActivity::class.java)) as HomeActivity
        assertEquals(listOf("Download", "History"), (0 until home.tabLayout.tabCount).map { home.tabLayout.getTabAt(it)!!.text })
        host.tap("History")
        assertEquals(1, home.viewPager.currentItem)
        assertTrue(host.screen().contains("No downloads yet"))
        // Removing the delegate restores the default executor, and the held tasks then run on its
        // IO pool. With a new database the list must still read No downloads yet.
        ArchTaskExecutor.getInstance().setDelegate(null)
        held.forEach { ArchTaskExecutor.getIOThreadExecutor().execute(it) }
        host.settle()
        assertTrue(host.screen().contains("No downloads yet"))

        // No view or pop-up shows Guide, so tap falls back to the options menu built by
        // onCreateOptionsMenu.
        host.tap("Guide")
        val guide = host.top as IntroduceActivity
        assertFalse(guide.isFirstRun)
        assertEquals(View.VISIBLE, guide.toolbar.visibility)
        repeat(5) { host.tap("Next") }
        // Opened from the menu, the guide hides Next on page 5 instead of turning it into Start. A
        // forced click neither leaves the guide nor clears the first-run flag, which this new
        // install still has.
        assertEquals(View.INVISIBLE, guide.nextButton.visibility)
        guide.nextButton.performClick()
        assertTrue(host.top is IntroduceActivity)
        assertTrue(SettingUtils.firstRun())
    }

    @Test
    fun tenMinutesRemovesAdsUntilTheTimeRunsOut() {
        host.launch(Intent(host.app, HomeActivity::class.java))
        host.tap("Remove ads")
        assertTrue(host.dialogs().first() is RemoveAdsDialog)
        host.tap("Remove ads for 10 minutes")
        assertTrue(SettingUtils.isRemoveAds())
        assertFalse(SettingUtils.isRemoveAdsCompletely())

        val splash = launchSplash() as SplashActivity
        // While ads are removed for a time, the splash creates no interstitial, yet still goes on
        // to the guide because first run is still set.
        assertNull(splash.mInterstitialAd)
        host.settle()
        assertTrue(host.top is IntroduceActivity)

        val history = History("Golden Hour", 1, "http://x/recordings/1/", "http://x/c.jpg", "d", 0, "")
        val info = InfoDialog(host.top, history).apply { show() }
        assertEquals(View.GONE, info.adView.visibility)

        // The 10 minutes have run out.
        SettingUtils.setRemoveAdsTime(System.currentTimeMillis() - 1)
        // An end time one millisecond in the past ends the removal, so the next splash creates an
        // interstitial again and a new InfoDialog shows its banner.
        assertFalse(SettingUtils.isRemoveAds())
        assertTrue(launchSplash().let { (it as SplashActivity).mInterstitialAd != null })
        val banner = InfoDialog(host.top, history).apply { show() }
        assertEquals(View.VISIBLE, banner.adView.visibility)
    }

    @Test
    fun removingCompletelyTellsThatThePurchaseCannotBeMade() {
        host.launch(Intent(host.app, HomeActivity::class.java))
        host.tap("Remove ads")
        host.tap("Remove ads completely")
        // The complete removal's purchase does not go through: the app shows only the
        // purchase_not_made toast and sets neither flag.
        assertEquals(host.app.getString(R.string.purchase_not_made), ShadowToast.getTextOfLatestToast())
        assertFalse(SettingUtils.isRemoveAdsCompletely())
        assertFalse(SettingUtils.isRemoveAds())
    }
}
