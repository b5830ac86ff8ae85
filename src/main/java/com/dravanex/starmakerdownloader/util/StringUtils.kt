/*
 * Prepares text for downloading: cuts shared text down to its link, makes names usable as file
 * names, and builds the default folder path.
 */
package com.dravanex.starmakerdownloader.util

import android.os.Environment
import android.text.TextUtils
import java.io.File

object StringUtils {

    const val TAG = "StringUtils"

    fun isStarMakerLink(url: String): String {
        if (TextUtils.isEmpty(url)) return ""

        val start = url.indexOf("http")
        if (start < 0) return ""
        return url.substring(start)
    }

    // The name with each character that file names cannot hold replaced by "_"
    fun fileName(name: String): String {
        return name.replace(Regex("[\\\\/:*?\"<>|]"), "_")
    }

    // getDefaultFolder
    fun defaultFolder(): String {
        return File(Environment.getExternalStorageDirectory(), "DownloaderStarMaker").absolutePath
    }
}
