/*
 * Reads and writes the system clipboard as plain text, one item at a time.
 */
package com.dravanex.starmakerdownloader.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.dravanex.starmakerdownloader.R

object ClipUtil {
    /**
     * The text of the clipboard's first item, or an empty string when there is none.
     */
    fun getClip(context: Context): String {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip
        if (clip == null || clip.itemCount == 0) return ""
        // coerceToText turns an item that holds a URI or an intent rather than text into text; a
        // null result also gives "".
        return clip.getItemAt(0).coerceToText(context)?.toString() ?: ""
    }

    fun setClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces the whole primary clip; the label is the app's "link" string resource.
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.link), text))
    }
}
