/*
 * Starts HomeActivity, stores three media files with their History rows through HistoryViewModel,
 * and opens the History tab, then checks what each row and its controls do. store inserts a
 * MediaStore entry of the given MIME type, writes three bytes to it, and builds the History row
 * that points at it. Types 1, 2 and 3 stand for video, sound and cover. Screens are read through
 * host.screen, whose text joins the visible items with " | "; activities started from a row are
 * read as host.top and sent intents as host.sent.
 */
package com.dravanex.starmakerdownloader

import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.dravanex.starmakerdownloader.activity.HomeActivity
import com.dravanex.starmakerdownloader.activity.ImageEditorActivity
import com.dravanex.starmakerdownloader.activity.PlayVideoActivity
import com.dravanex.starmakerdownloader.dialog.InfoDialog
import com.dravanex.starmakerdownloader.entity.History
import com.dravanex.starmakerdownloader.fragment.HistoryFragment
import com.dravanex.starmakerdownloader.viewmodel.HistoryViewModel
import com.google.android.exoplayer2.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import start.Host

/** The History list, the player, the image viewer and the info dialog. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val host = Host()
    private lateinit var home: HomeActivity
    private lateinit var rows: List<History>

    private fun store(title: String, type: Int, mime: String): History {
        val uri = host.app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.MediaColumns.MIME_TYPE, mime) })!!
        host.app.contentResolver.openOutputStream(uri)!!.use { it.write(byteArrayOf(1, 2, 3)) }
        // The path is the entry's content URI, which the player, the share intent and delete all
        // use.
        return History(title, type, "https://example.org/recordings/$type/", "https://example.org/$type.jpg",
            "About $title", System.currentTimeMillis(), uri.toString())
    }

    @Before
    fun storeThreeDownloads() {
        home = host.launch(Intent(host.app, HomeActivity::class.java)) as HomeActivity
        host.settle()
        // The empty view shows before anything is stored.
        host.tap("History")
        assertTrue(host.screen().contains("No downloads yet"))
        // Leaves the History tab before the inserts and returns after settle, so the list is shown
        // once the rows are in the table.
        host.tap("Download")
        rows = listOf(store("Golden Hour", 1, "video/mp4"), store("Someone Like You", 2, "audio/mpeg"), store("Cover", 3, "image/jpeg"))
        val viewModel = ViewModelProviders.of(home).get(HistoryViewModel::class.java)
        rows.forEach { viewModel.insert(it) }
        host.settle()
        host.tap("History")
    }

    @After
    fun stop() = host.service.stop()

    /**
     * The History fragment is page 1 of the adapter.
     */
    private val fragment get() = home.adapter.getItem(1) as HistoryFragment

    @Test
    fun theListShowsEachDownloadInsteadOfTheEmptyView() {
        assertEquals(View.GONE, fragment.emptyLayout.visibility)
        assertEquals(View.VISIBLE, fragment.historyRecyclerView.visibility)
        // Rows appear in insertion order, each with its type label and its Info, Delete and More
        // controls.
        assertTrue(host.screen().contains("Golden Hour | Video | Info | Delete | More | Someone Like You | Sound | Info | Delete | More | Cover | Image | Info | Delete | More"))
    }

    @Test
    fun aVideoRowPlaysAndAnUnreadableOneFails() {
        host.tap("Golden Hour")
        val player = host.top as PlayVideoActivity
        // The row's path reaches the player as the "path" extra.
        assertEquals(rows[0].path, player.intent.getStringExtra("path"))
        assertEquals(Player.STATE_READY, player.player!!.playbackState)

        val missing = Robolectric.buildActivity(PlayVideoActivity::class.java,
            Intent(host.app, PlayVideoActivity::class.java).putExtra("path", "content://media/external/video/media/99")).setup().get()
        host.settle()
        assertEquals(Player.STATE_IDLE, missing.player!!.playbackState)

        // The place reached is kept when the player is left and recreated.
        val again = Robolectric.buildActivity(PlayVideoActivity::class.java, player.intent).setup()
        again.get().player!!.seekTo(4000)
        // The 4000 ms position must survive stop and restart, and then a full recreation.
        again.pause().stop().restart().start().resume()
        assertEquals(4000, again.get().player!!.currentPosition)
        again.recreate()
        assertEquals(4000, again.get().player!!.currentPosition)
    }

    @Test
    fun aNewViewOfTheListIsTheOnlyOneObserving() {
        val viewModel = ViewModelProviders.of(home).get(HistoryViewModel::class.java)
        home.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        // Detaching removes the view's observer, so reattaching does not add a second one.
        assertFalse(viewModel.allPaging.hasObservers())
        home.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        host.settle()
        // The new view shows the rows again.
        assertTrue(host.screen().contains("Golden Hour | Video"))
    }

    @Test
    fun aCoverRowOpensTheImageAndWithoutOneTheViewerCloses() {
        host.tap("Cover")
        val viewer = host.top as ImageEditorActivity
        // The viewer is titled by the row.
        assertEquals("Cover", viewer.supportActionBar!!.title)

        val empty = Robolectric.buildActivity(ImageEditorActivity::class.java).setup().get()
        // Without an image to open, the viewer finishes at once and toasts error_open_image.
        assertTrue(empty.isFinishing)
        assertEquals(host.app.getString(R.string.error_open_image), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theItemMenuCopiesTheLinkShowsThePathAndSharesTheFile() {
        host.tap("More")
        // Copy link puts the row's web_url on the clipboard.
        host.tap("Copy link")
        val clipboard = host.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(rows[0].web_url, clipboard.primaryClip!!.getItemAt(0).text.toString())
        host.tap("More")
        host.tap("Show path")
        // Show path toasts the content URI.
        assertEquals(rows[0].path, ShadowToast.getTextOfLatestToast())
        host.tap("More")
        host.tap("Share")
        val share = host.sent.single()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("video/*", share.type)
        assertEquals(Uri.parse(rows[0].path), share.getParcelableExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun deleteAsksThenRemovesTheRowAndItsFile() {
        host.tap("Delete")
        // Delete asks first; No keeps both the media entry and the row.
        assertTrue(host.screen().contains("Delete this recording?"))
        host.tap("No")
        assertNotNull(host.media.row(Uri.parse(rows[0].path)))
        assertTrue(host.screen().contains("Golden Hour"))
        host.tap("Delete")
        host.tap("Yes")
        // Yes removes the media entry and the row, leaving 2 rows.
        assertNull(host.media.row(Uri.parse(rows[0].path)))
        assertFalse(host.screen().contains("Golden Hour"))
        assertEquals(2, fragment.adapter.currentList!!.size)
        repeat(2) { host.tap("Delete"); host.tap("Yes") }
        // With every row gone, the empty view returns.
        assertTrue(host.screen().contains("No downloads yet"))
    }

    @Test
    fun infoShowsTheRowWithItsBanner() {
        host.tap("Info")
        val info = host.dialogs().first() as InfoDialog
        assertEquals("Title : Golden Hour", info.titleTextView.text.toString())
        assertEquals("Description : About Golden Hour", info.descriptionTextView.text.toString())
        assertEquals("Link : " + rows[0].web_url, info.starMakerLinkTv.text.toString())
        // The dialog's banner ad view is shown.
        assertEquals(View.VISIBLE, info.adView.visibility)
    }
}
