/*
 * Drives DownloadFragment through HomeActivity, opened with a shared link or an empty one, against
 * the recording service that Host runs. Taps go through host.tap by visible text, and host.settle
 * lets the crawl, the download and the main looper finish before anything is checked. Results are
 * read from the fragment's views, the latest toast, the history table through historyRows, and the
 * media entries whose files stored reads. CATALOGUE[0] is a video recording and CATALOGUE[1] a
 * sound one, as the choices shown for each prove.
 */
package com.dravanex.starmakerdownloader

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import com.dravanex.starmakerdownloader.activity.HomeActivity
import com.dravanex.starmakerdownloader.database.StarDatabase
import com.dravanex.starmakerdownloader.dialog.ChooseDownloadDialog
import com.dravanex.starmakerdownloader.dialog.DownloadDialog
import com.dravanex.starmakerdownloader.entity.Recording
import com.dravanex.starmakerdownloader.entity.StarMakerObject
import com.dravanex.starmakerdownloader.fragment.DownloadFragment
import com.dravanex.starmakerdownloader.util.ClipUtil
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.RecordingService.Companion.CATALOGUE
import start.Host

/** A link fetched to its card, its downloads, and a sound made an .mp3 entry. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val host = Host()
    private val video = CATALOGUE[0]
    private val sound = CATALOGUE[1]

    @After
    fun stop() = host.service.stop()

    /**
     * An ACTION_SEND intent carries the text to HomeActivity; DownloadFragment is the adapter's
     * page 0 because it is added first.
     */
    private fun share(text: String): DownloadFragment {
        val home = host.launch(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            .setClass(host.app, HomeActivity::class.java)) as HomeActivity
        host.settle()
        return home.adapter.getItem(0) as DownloadFragment
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun string(id: Int) = host.app.getString(id)

    /** Path, type and title of each History row, oldest first. */
    private fun historyRows() = StarDatabase.getInstance(host.app)!!.query("SELECT path, type, title FROM history ORDER BY id", null).use {
        // The cursor moves row by row until moveToNext is false; ordering by id gives insertion
        // order, and use closes the cursor.
        generateSequence { if (it.moveToNext()) Triple(it.getString(0), it.getInt(1), it.getString(2)) else null }.toList()
    }

    /**
     * Reads the whole file behind a media row; a row that is not there ends the test at !!.
     */
    private fun stored(path: String) = host.media.row(Uri.parse(path))!!.file.readBytes()

    @Test
    fun aSharedLinkIsFetchedToItsCardAndTheChoices() {
        val fragment = share("Listen to my song " + host.service.shareLink(video))
        // layoutInfo is the card that shows once a recording is fetched.
        assertEquals(View.VISIBLE, fragment.layoutInfo.visibility)
        assertEquals("Golden Hour", fragment.tvTitle.text.toString())
        assertEquals("Mia", fragment.tvCreator.text.toString())
        // The first open dialog is the one chooseDownloadDialog holds, so the choices open on
        // their own after the fetch.
        val choose = host.dialogs().first()
        assertTrue(fragment.chooseDownloadDialog!!.dialog === choose)
        assertEquals(View.VISIBLE, fragment.chooseDownloadDialog!!.downloadVideo.visibility)
        // A video recording offers video and cover image but not sound.
        assertEquals(View.GONE, fragment.chooseDownloadDialog!!.downloadSound.visibility)
        assertEquals(View.VISIBLE, fragment.chooseDownloadDialog!!.downloadCoverImage.visibility)
    }

    @Test
    fun theIdIsReadWhereverItEndsTheUrlAndAMissingMediaTypeIsNoVideo() {
        val fragment = share("")
        // The id is read from the last path segment here and from a recordingId query below.
        fragment.crawUrl(host.service.address + "recordings/1001")
        host.settle()
        assertEquals("Golden Hour", fragment.tvTitle.text.toString())
        fragment.crawUrl(host.service.address + "play?recordingId=2002")
        host.settle()
        assertEquals("Someone Like You", fragment.tvTitle.text.toString())

        // With isVideo false and no media URL in the recording, neither video nor sound is
        // offered, only the cover image.
        val noType = ChooseDownloadDialog.newInstance(StarMakerObject(recording = Recording(cover_image = "c.jpg"), isVideo = false))
        noType.show(fragment.parentFragmentManager, "no_type")
        host.settle()
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(noType.downloadVideo, noType.downloadSound, noType.downloadCoverImage).map { it.visibility })
    }

    @Test
    fun leavingWhileTheLinkIsFetchedLeavesItsAnswerUnused() {
        // An error that reaches RxJava's handler would end the app.
        val errors = ArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
            shadowOf(Looper.getMainLooper()).idle()
            val fragment = home.get().adapter.getItem(0) as DownloadFragment
            fragment.urlEditText.setText(host.service.shareLink(video))
            fragment.downloadButton.performClick()
            // The activity is destroyed before settle, so the fetch answers only after the
            // fragment is gone; neither an error nor a dialog may come of it.
            home.pause().stop().destroy()
            host.settle()
            assertEquals(emptyList<Throwable>(), errors)
            assertEquals(emptyList<Any>(), host.dialogs())
        } finally {
            // Reset in finally, so the handler does not carry into other tests even when an
            // assertion fails.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun theVideoAndTheCoverAreStoredWithTheirHistoryRows() {
        share(host.service.shareLink(video))
        // The video is stored first, then the choices are reopened to store the cover, so the
        // history rows are in that order.
        host.tap("Video")
        assertEquals(string(R.string.download_successful), toast())
        host.tap("Download another recording")
        host.tap("Download")
        host.tap("Cover image")
        val rows = historyRows()
        // Types 1 and 3 are the video row and the cover image row.
        assertEquals(listOf(1, 3), rows.map { it.second })
        // The stored files are byte for byte what the service serves.
        assertArrayEquals(host.service.mediaBytes("1001.mp4"), stored(rows[0].first))
        assertArrayEquals(host.service.mediaBytes("1001.jpg"), stored(rows[1].first))
        val videoEntry = host.media.row(Uri.parse(rows[0].first))!!.values
        assertEquals("video/mp4", videoEntry.getAsString("mime_type"))
        // The display name is the title, an underscore, digits and the extension.
        assertTrue(videoEntry.getAsString("_display_name"), videoEntry.getAsString("_display_name").matches(Regex("Golden Hour_\\d+\\.mp4")))
        assertEquals("Movies", videoEntry.getAsString("relative_path"))
    }

    @Test
    fun aSoundBecomesAnMp3EntryThatItsHistoryRowPointsAt() {
        share(host.service.shareLink(sound))
        host.tap("Sound (MP3)")
        assertEquals(string(R.string.convert_mp3_success), toast())
        val rows = historyRows()
        // Type 2 is a sound row.
        assertEquals(listOf(2), rows.map { it.second })
        val mp3 = host.media.row(Uri.parse(rows[0].first))!!
        assertTrue(mp3.values.getAsString("_display_name").endsWith(".mp3"))
        assertTrue(mp3.file.length() > 0)
        // Only one media entry is left after conversion, so the downloaded file is not kept beside
        // the .mp3.
        assertEquals(1, host.media.rows.size)
    }

    @Test
    fun aFailedConversionShowsItsErrorAndRemovesTheDownload() {
        // Clearing onInsert makes the conversion fail, as the toast checked below shows.
        host.media.onInsert = null
        share(host.service.shareLink(sound))
        host.tap("Sound (MP3)")
        assertEquals(string(R.string.convert_mp3_error), toast())
        assertEquals(emptyList<Any>(), historyRows())
        // No row is written, and no audio/mp4 entry is left behind.
        assertTrue(host.media.rows.values.none { it.values.getAsString("mime_type") == "audio/mp4" })
    }

    @Test
    fun mistakesInTheLinkAreTold() {
        // Each wrong input gives its own toast: nothing typed, text without a link, a link without
        // a recording id, and an id the service has no recording for.
        val fragment = share("")
        host.tap("Download")
        assertEquals(string(R.string.please_enter_link), toast())
        fragment.urlEditText.setText("no link here")
        host.tap("Download")
        assertEquals(string(R.string.error_link), toast())
        fragment.urlEditText.setText(host.service.address + "s/home")
        host.tap("Download")
        assertEquals(string(R.string.wrong_link), toast())
        fragment.urlEditText.setText(host.service.address + "s/9999")
        host.tap("Download")
        assertEquals(string(R.string.crawl_fail), toast())
        // A failed fetch leaves the card hidden.
        assertEquals(View.GONE, fragment.layoutInfo.visibility)
    }

    @Test
    fun pasteTakesTheClipboardOrSaysThereIsNone() {
        val fragment = share("")
        // The clipboard is empty at first, so paste finds no link.
        host.tap("Paste")
        assertEquals(string(R.string.not_found_link), toast())
        ClipUtil.setClipboard(host.app, host.service.shareLink(sound))
        host.tap("Paste")
        assertEquals(host.service.shareLink(sound), fragment.urlEditText.text.toString())
        host.tap("Download")
        assertEquals("Someone Like You", fragment.tvTitle.text.toString())
    }

    @Test
    fun withoutNetworkNothingIsDownloaded() {
        share(host.service.shareLink(video))
        val connectivity = host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, InternetConnection.checkConnection returns false, so the tap
        // stops before anything is stored.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        host.tap("Video")
        assertEquals(string(R.string.error_internet), toast())
        assertEquals(0, host.media.rows.size)
    }

    @Test
    fun aMissingMediaFileIsAFailedDownload() {
        val fragment = share(host.service.shareLink(video))
        // Points the fetched recording at a file the service does not serve.
        fragment.chooseDownloadDialog!!.videoDownload!!.recording!!.mp4_media_url = host.service.address + "media/gone.mp4"
        host.tap("Video")
        assertEquals(string(R.string.download_fail), toast())
        // The progress dialog is dismissed and no history row is written.
        assertTrue(!fragment.downloadDialog!!.isAdded)
        assertEquals(emptyList<Any>(), historyRows())
    }

    @Test
    fun cancelStopsTheDownload() {
        val fragment = share(host.service.shareLink(video))
        fragment.chooseDownloadDialog!!.downloadVideo.performClick()
        val looper = shadowOf(Looper.getMainLooper())
        val until = System.currentTimeMillis() + 10000
        // Idles the main looper until progress rises above zero or 10,000 ms pass, so cancel lands
        // mid-download.
        while (fragment.downloadDialog?.progressBar?.progress ?: 0 == 0 && System.currentTimeMillis() < until) looper.idle()
        val dialog = fragment.downloadDialog
        dialog!!.cancelButton.performClick()
        host.settle()
        assertTrue(!dialog.isAdded)
        // Progress stayed under 100, so the download was cut short.
        assertTrue(dialog.progressBar!!.progress < 100)
        assertEquals(emptyList<Any>(), historyRows())
        // Any partial file is shorter than the full video, so writing stopped.
        assertTrue(host.media.rows.values.all { it.file.length() < host.service.mediaBytes("1001.mp4").size })
    }
}
