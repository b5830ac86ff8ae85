package start

import android.content.Intent
import com.dravanex.starmakerdownloader.activity.HomeActivity
import com.dravanex.starmakerdownloader.activity.SplashActivity
import com.dravanex.starmakerdownloader.util.ClipUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.RecordingService

/**
 * The start: runs the app under Robolectric as Android would, from its launcher activity, or
 * from a link shared into it (-Dlink=...), with a text on the clipboard (-Dclip=...), then taps the controls named in -Dtaps=A,B,...,
 * printing each screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // Port 8089 by default so the printed share links stay the same between runs; -Dport
        // overrides it.
        val host = Host(System.getProperty("port", "8089").toInt()) { println(it) }
        println("Recording service stand-in at ${host.service.address}; share links:")
        RecordingService.CATALOGUE.forEach { println("   ${host.service.shareLink(it)}  (${it.title}, ${it.mediaType})") }
        // Set before launching, so the app finds the text when it starts.
        System.getProperty("clip")?.let { ClipUtil.setClipboard(host.app, it) }
        val link = System.getProperty("link", "")
        if (link.isEmpty()) {
            host.launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(host.app, SplashActivity::class.java))
        } else {
            // A link arrives as a plain-text share from another app.
            host.launch(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link).setClass(host.app, HomeActivity::class.java))
        }
        host.settle()
        println(host.screen())
        // Labels are split on commas, so none can contain one; blank entries are skipped.
        System.getProperty("taps", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }.forEach { host.tap(it) }
        host.service.stop()
    }
}
