/*
 * Shows a two-tab pager whose first page downloads and whose second lists history, and offers a
 * guide screen and ad removal from the options menu. Ad removal goes one of two ways: a timed one
 * that stores an expiry through SettingUtils, or a Google Play purchase started through
 * BillingProcessor. That purchase reports back through the IBillingHandler callbacks after
 * onActivityResult hands the result to the processor. The processor is made in onCreate and
 * released in onDestroy, so every billing call between them uses the same instance.
 */
package com.dravanex.starmakerdownloader.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.dravanex.starmakerdownloader.R
import com.dravanex.starmakerdownloader.adapter.ViewPagerAdapter
import com.dravanex.starmakerdownloader.dialog.RemoveAdsDialog
import com.dravanex.starmakerdownloader.fragment.DownloadFragment
import com.dravanex.starmakerdownloader.fragment.HistoryFragment
import com.dravanex.starmakerdownloader.util.Constants
import com.dravanex.starmakerdownloader.util.SettingUtils
import com.google.android.material.tabs.TabLayout

/**
 * Hosts the Download and History tabs; a link shared into the app stays in this activity's intent
 * for DownloadFragment to read.
 */
class HomeActivity : AppCompatActivity(), RemoveAdsDialog.RemoveEvent,
    BillingProcessor.IBillingHandler {

    companion object {
        const val TAG = "HomeActivity"
        /**
         * The product id that purchase asks Google Play to sell.
         */
        const val PRODUCT_REMOVE_ADS = "remove_ads"
    }

    lateinit var toolbar: Toolbar
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    lateinit var adapter: ViewPagerAdapter
    lateinit var billingProcessor: BillingProcessor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        toolbar = findViewById(R.id.toolbar)
        tabLayout = findViewById(R.id.tabs)
        viewPager = findViewById(R.id.viewPager)
        setSupportActionBar(toolbar)

        // Pages keep the order they are added in, so Download is page 0 and History page 1; the
        // tests read them back by these indexes through adapter.getItem.
        adapter = ViewPagerAdapter(this, supportFragmentManager)
        adapter.add(DownloadFragment.newInstance(), getString(R.string.tab_download))
        adapter.add(HistoryFragment.newInstance(), getString(R.string.tab_history))
        viewPager.adapter = adapter
        // Called after the adapter is set, so one tab is made per page, titled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager)

        // This activity is both the context and the handler, so purchase results come back to
        // onProductPurchased and onBillingError below.
        billingProcessor = BillingProcessor(this, getString(R.string.billing_license_key), this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A handled item returns true; any other id goes to the superclass.
        when (item.itemId) {
            R.id.guide -> startActivity(Intent(this, IntroduceActivity::class.java))
            R.id.remove_ads -> RemoveAdsDialog(this, this).show()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun removeTemporary() {
        // Stores an absolute expiry, the current time plus Constants.TIME_REMOVE_ADS, both in
        // milliseconds, rather than a flag.
        SettingUtils.setRemoveAdsTime(System.currentTimeMillis() + Constants.TIME_REMOVE_ADS)
        Toast.makeText(this, R.string.ads_removed_10_minutes, Toast.LENGTH_SHORT).show()
    }

    // Ads go for good only in onProductPurchased, once Google Play reports the purchase.
    override fun removeCompletely() {
        // The checks short-circuit in order, so purchase runs only when the service is there and
        // the processor is initialized; the same toast covers each failure, including purchase
        // returning false.
        if (!BillingProcessor.isIabServiceAvailable(this) || !billingProcessor.isInitialized
            || !billingProcessor.purchase(this, PRODUCT_REMOVE_ADS)
        ) {
            Toast.makeText(this, R.string.purchase_not_made, Toast.LENGTH_LONG).show()
        }
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // Neither productId nor details is read, so any purchase this handler is told of removes
        // the ads.
        SettingUtils.removeAds()
        Toast.makeText(this, R.string.ads_removed_completely, Toast.LENGTH_SHORT).show()
    }

    // Also called from the library's background thread, when past purchases cannot be read.
    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Log.d(TAG, "onBillingError : $errorCode $error")
    }

    override fun onPurchaseHistoryRestored() {
    }

    override fun onBillingInitialized() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing library looks at each result first; only results it does not claim reach the
        // superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        // Released while the activity is still a valid context, before super.onDestroy.
        billingProcessor.release()
        super.onDestroy()
    }
}
