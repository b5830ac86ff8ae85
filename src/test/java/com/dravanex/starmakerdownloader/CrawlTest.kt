/*
 * Runs CrawlStarMakerTask against the recording service that Host runs, and records each CrawImp
 * callback as a line of text in events, in call order. The crawl helper starts the task and waits
 * with settle, so the list is complete when it is read.
 */
package com.dravanex.starmakerdownloader

import com.dravanex.starmakerdownloader.task.CrawlStarMakerTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.RecordingService.Companion.CATALOGUE
import start.Host

/** CrawlStarMakerTask resolves a shared link and reads the page's initial state. */
@RunWith(RobolectricTestRunner::class)
class CrawlTest {
    private val host = Host()
    private val events = ArrayList<String>()
    private val crawImp = object : CrawlStarMakerTask.CrawImp {
        override fun startCrawl() { events.add("start") }
        override fun successCrawl(pinLink: String, result: String?) { events.add("success $pinLink $result") }
        override fun errorCrawl(error: Int) { events.add("error $error") }
    }

    @After
    fun stop() = host.service.stop()

    private fun crawl(text: String): List<String> {
        CrawlStarMakerTask(host.app, crawImp).execute(text)
        host.settle()
        println("CrawlStarMakerTask: $events")
        // The same list is returned each time, so callers must clear it between crawls.
        return events
    }

    @Test
    fun aSharedLinkReachesThePageStateAndAnUnreachableHostIsAnInternetError() {
        // The link is embedded in a sentence, so the task has to pick it out of the text.
        val done = crawl("My song on the app: " + host.service.shareLink(CATALOGUE[0]))
        assertEquals("start", done[0])
        // On success the first argument is the address the link resolved to and the second the
        // page's state JSON; Golden Hour is CATALOGUE[0]'s title.
        assertTrue(done[1], done[1].startsWith("success ${host.service.address}recordings {\"recordings\":[{"))
        assertTrue(done[1].contains("\"title\":\"Golden Hour\""))
        events.clear()
        // The .invalid top-level domain is reserved and never resolves, so the task ends with
        // ERROR_INTERNET.
        assertEquals(listOf("start", "error ${CrawlStarMakerTask.ERROR_INTERNET}"), crawl("http://recordings.invalid/s/gh7Kp"))
    }
}
