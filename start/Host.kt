package start

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.media.MediaFormat
import android.os.AsyncTask
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.dravanex.starmakerdownloader.database.StarDatabase
import com.dravanex.starmakerdownloader.service.DownloadVideoService
import com.dravanex.starmakerdownloader.util.SettingUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import standin.MediaStoreProvider
import standin.RecordingService
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Android's part under Robolectric, for the start and the tests: the recording-service and
 * MediaStore stand-ins, the app's service bound as the OS would, the platform's media extractor
 * reading what the app stored, and the activities that the app starts, each shown as a screen.
 */
class Host(port: Int = 0, val print: (String) -> Unit = {}) {
    val app = RuntimeEnvironment.getApplication()!!
    // Port 0 lets the system pick a free port; address reads the one chosen.
    val service = RecordingService(port)
    val media: MediaStoreProvider = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
    val activities = ArrayList<Activity>()
    /** Intents that the app sent to other apps. */
    val sent = ArrayList<Intent>()
    private var toasts = 0

    init {
        SettingUtils.setServer(service.address)
        // Each run is a new install in a new process: no database yet.
        StarDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        app.deleteDatabase("star_database")
        // The factory's shared instance holds the previous run's Application; cleared so view
        // models get this one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Unbinding does not call the app's onServiceDisconnected, as on a device.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        val downloadService = Robolectric.buildService(DownloadVideoService::class.java).create().get()
        // Every bind to DownloadVideoService connects to this one instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, DownloadVideoService::class.java), downloadService.onBind(null)
        )
        // The platform reads a stored sound as one AAC track; the bytes are the catalogue's sound.
        media.onInsert = { uri, values ->
            val entry = RecordingService.CATALOGUE.firstOrNull { values.getAsString("_display_name").orEmpty().startsWith(it.title + "_") }
            if (entry != null && values.getAsString("mime_type").orEmpty().startsWith("audio/")) {
                // Only audio rows whose display name starts with a catalogue title and "_" get a
                // track, holding the entry's last media file: for Golden Hour, 1001.m4a.
                val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2)
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, uri, null), format, service.mediaBytes(entry.media.last()))
            }
        }
    }

    // The newest activity; throws NoSuchElementException once none is left.
    val top get() = activities.last()

    fun launch(intent: Intent): Activity {
        // setup() runs the activity through create, start and resume; the intent must name its
        // component.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        activities.add(activity)
        print(screen())
        return activity
    }

    /** Lets the main looper and the app's background work run, following the activities started, until all is quiet for a while. */
    fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        var rounds = 0
        var quiet = 0
        // Real time for the app's threads (Robolectric's clock only moves with the looper).
        while (quiet < 20 && rounds++ < 400) {
            // Ends after 20 quiet rounds in a row or 400 rounds; at 60 ms of real sleep each, that
            // is 1.2 s to about 24 s plus the work.
            val tasks = (AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor).activeCount
            // A main-looper task due within 5 s counts as work; 0 is taken as nothing scheduled.
            val soon = looper.nextScheduledTaskTime.toMillis().let { it != 0L && it - SystemClock.uptimeMillis() < 5000 }
            quiet = if (looper.isIdle && !soon && tasks == 0) quiet + 1 else 0
            looper.idleFor(Duration.ofMillis(100))
            TimeUnit.MILLISECONDS.sleep(60)
            // Only finished activities on top are dropped; a finished one below a live one stays.
            while (activities.isNotEmpty() && top.isFinishing) activities.removeAt(activities.size - 1)
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                quiet = 0
                // Intents naming a component are launched here; the rest go to sent.
                if (next.component != null) {
                    launch(next)
                } else {
                    sent.add(next)
                    print("   (sent to another app: ${next.action} ${next.type} ${next.extras?.keySet()?.associateWith { next.extras!!.get(it) }})")
                }
            }
        }
        val count = ShadowToast.shownToastCount()
        // Only the latest toast is printed, even if several appeared since the last call.
        if (count > toasts) print("   toast: " + ShadowToast.getTextOfLatestToast())
        toasts = count
    }

    // Newest dialog first.
    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed()

    private fun windows(): List<View> = dialogs().map { it.window!!.decorView } + top.window.decorView

    fun screen(): String {
        val texts = windows().reversed().flatMap { visible(it) }.filterIsInstance<TextView>()
            .map { it.text.toString().replace("\n", " ") }.filter { it.isNotBlank() }
        return "== ${top.javaClass.simpleName}\n   " + texts.joinToString(" | ")
    }

    /** The views shown in [view]'s tree; a pager shows only its current page (nothing is drawn here, so its scrolling never ends). */
    private fun visible(view: View): List<View> = when {
        !view.isShown -> emptyList()
        view is ViewPager -> listOf(view) + ((view.adapter as FragmentPagerAdapter).getItem(view.currentItem).view?.let { visible(it) } ?: emptyList())
        view is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { visible(view.getChildAt(it)) }
        else -> listOf(view)
    }

    /** Taps the control showing [label]: a view of the top window, a pop-up menu item or an options menu item. */
    fun tap(label: String) {
        print("-> tap \"$label\"")
        // Prefers a clickable TextView with the exact text, then any clickable match such as one
        // by content description, then any match, clicking its nearest clickable parent.
        val shown = windows().flatMap { visible(it) }.filter { (it as? TextView)?.text?.toString() == label || it.contentDescription?.toString() == label }
        val view = shown.firstOrNull { it.isClickable && (it as? TextView)?.text?.toString() == label }
            ?: shown.firstOrNull { it.isClickable } ?: shown.firstOrNull()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val popupItem = popup?.menu?.let { menu -> (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.title == label } }
        // The options menu is built afresh on each tap; a view wins over a pop-up item, and a
        // pop-up item over a menu item.
        val menu = RoboMenu(top).also { top.onCreateOptionsMenu(it) }
        val menuItem = (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.title == label }
        when {
            view != null -> {
                var clickable: View = view
                while (!clickable.isClickable && clickable.parent is View) clickable = clickable.parent as View
                clickable.performClick()
            }
            popupItem != null -> shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popupItem)
            menuItem != null -> top.onOptionsItemSelected(menuItem)
            else -> throw IllegalArgumentException("Nothing shows \"$label\" on " + screen())
        }
        // Each tap waits for started activities and background work before the next.
        settle()
        print(screen())
    }
}
