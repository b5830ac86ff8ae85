/*
 * Runs a six-page guide in a ViewPager with a row of dot indicators and Previous/Next buttons.
 * initViews builds one IntroduceFragment and one dot per page. After that, every page change, by
 * swipe or by button, goes through currentPage and updateDots, which moves the pager and restyles
 * the dots and buttons. When launched with the first_run extra, the toolbar is hidden. Leaving the
 * guide, by Next on the last page or by a further swipe there, then calls goHome.
 */
package com.dravanex.starmakerdownloader.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.dravanex.starmakerdownloader.R
import com.dravanex.starmakerdownloader.adapter.ViewPagerAdapter
import com.dravanex.starmakerdownloader.fragment.IntroduceFragment
import com.dravanex.starmakerdownloader.util.SettingUtils

class IntroduceActivity : AppCompatActivity() {

    companion object {
        const val CURRENT_PAGE = "current"
        /**
         * SIZE fixes both the dot count and the fragment count, so guide_description needs at
         * least this many entries or descriptionArr[i] fails in addBottomDots.
         */
        const val SIZE = 6
    }

    lateinit var toolbar: Toolbar
    lateinit var prevButton: Button
    lateinit var nextButton: Button
    lateinit var viewPager: ViewPager
    lateinit var layoutDots: LinearLayout
    lateinit var adapter: ViewPagerAdapter
    var descriptionArr = arrayOfNulls<String>(SIZE)
    var dots = arrayOfNulls<TextView>(SIZE)
    var currentPage: Int = 0
    /**
     * Counts consecutive onPageScrolled calls at rest on the last page and drops to 0 on any other
     * call.
     */
    var counterPageScroll = 0
    /**
     * Set once the user drags past the last page, so goHome fires at most once from swiping.
     */
    var isLastPageSwiped: Boolean = false
    var isFirstRun: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduce)

        // Restores the page after recreation, and the final updateDots in initViews applies it.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(CURRENT_PAGE)
        }

        if (intent != null) {
            isFirstRun = intent.getBooleanExtra("first_run", false)
        }

        initViews()
    }

    fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        prevButton = findViewById(R.id.previous)
        nextButton = findViewById(R.id.next)
        viewPager = findViewById(R.id.viewPager)
        layoutDots = findViewById(R.id.layoutDots)

        if (isFirstRun) {
            toolbar.visibility = View.GONE
        } else {
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // Important This line should be added before adapter binding to view pager
        adapter = ViewPagerAdapter(this, supportFragmentManager)

        // Next's upper bound comes from this array's size, while dots and pages use SIZE.
        descriptionArr = resources.getStringArray(R.array.guide_description)

        // addBottomDots fills the adapter, so it runs before the pager is given the adapter and
        // sees all pages.
        addBottomDots()
        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // On the last page (position 5) at offset 0, the first call only raises
                // counterPageScroll from 0 to 1. Only a second call in a row sets isLastPageSwiped
                // and, on first run, calls goHome.
                if (position == dots.size - 1 && positionOffset == 0f && (!isLastPageSwiped)) {
                    if (counterPageScroll != 0) {
                        isLastPageSwiped = true
                        if (isFirstRun) {
                            goHome()
                        }
                    }
                    counterPageScroll++
                } else {
                    counterPageScroll = 0
                }

            }

            override fun onPageSelected(position: Int) {
                // Keeps currentPage in step with swipes so the buttons act from the shown page.
                currentPage = position
                updateDots()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // The buttons change only currentPage, and updateDots then moves the pager to it.
        prevButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (currentPage > 0) {
                    currentPage -= 1
                    updateDots()
                }
            }
        })

        nextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (currentPage < descriptionArr.size - 1) {
                    currentPage = currentPage + 1
                    updateDots()
                } else if (isFirstRun && currentPage == descriptionArr.size - 1) {
                    goHome()
                }
            }
        })

        updateDots()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(CURRENT_PAGE, currentPage)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun addBottomDots() {
        for (i in 0 until dots.size) {
            dots[i] = TextView(this)
            dots[i]!!.text = Html.fromHtml("&#8226;")
            dots[i]!!.textSize = 35f
            dots[i]!!.setTextColor(Color.GRAY)
            layoutDots.addView(dots[i])

            // One fragment per dot, built from index i and its description, so pages and dots
            // match by index.
            adapter.add(IntroduceFragment.newInstance(i, descriptionArr[i].toString()), "")
        }
    }

    fun updateDots() {
        viewPager.currentItem = currentPage
        if (dots.isNotEmpty()) {
            for (i in 0 until dots.size) {
                if (i == currentPage) {
                    dots[currentPage]!!.setTextColor(Color.WHITE)
                } else {
                    dots[i]!!.setTextColor(Color.GRAY)
                }
            }

            // The text is reset on each call because the last page may have changed it to Start.
            nextButton.setText(R.string.next)

            // The last page shows Previous and either hides Next or relabels it, the first page
            // hides Previous, and other pages show both.
            if (currentPage == dots.size - 1) {
                if (!isFirstRun) {
                    nextButton.visibility = View.INVISIBLE
                } else {
                    nextButton.visibility = View.VISIBLE
                    nextButton.setText(R.string.start)
                }
                prevButton.visibility = View.VISIBLE
            } else if (currentPage == 0) {
                prevButton.visibility = View.INVISIBLE
                nextButton.visibility = View.VISIBLE
            } else {
                prevButton.visibility = View.VISIBLE
                nextButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Calls SettingUtils.setFirstRun, then opens HomeActivity and finishes so Back does not return
     * to the guide.
     */
    fun goHome() {
        SettingUtils.setFirstRun()
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
