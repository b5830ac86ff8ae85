package com.dravanex.starmakerdownloader.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

object SettingUtils {

    const val TAG = "SettingUtils"

    // Save shared preferences
    lateinit var preferences: SharedPreferences

    // Edit shared preferences
    lateinit var editor: SharedPreferences.Editor

    // Preference keys
    const val FIRST_RUN = "first"
    const val FIRST_HOME = "home"
    const val FIRST_DOWNLOAD = "download"
    const val REMOVE_ADS = "remove_ads"
    const val REMOVE_ADS_TIME = "time"
    const val FOLDER = "folder"
    const val SERVER = "server"

    // Address of the recording service that DownloadFragment reads
    const val DEFAULT_SERVER = "https://m.starmakerstudios.com/"

    // Init
    fun init(context: Context) {
        // init must run before any other call here, or the lateinit fields throw on first use.
        preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE)
        // One shared editor serves every setter, so each commit also writes anything another
        // caller put but did not commit.
        editor = preferences.edit()
    }

    // First run
    fun firstRun(): Boolean {
        return preferences.getBoolean(FIRST_RUN, true)
    }

    fun setFirstRun() {
        editor.putBoolean(FIRST_RUN, false)
        // The first run also stores the default folder, so getFolder returns an empty string only
        // before this call.
        editor.putString(FOLDER, StringUtils.defaultFolder())
        editor.commit()
    }

    fun firstHome(): Boolean {
        return preferences.getBoolean(FIRST_HOME, true)
    }

    fun setFirstHome() {
        editor.putBoolean(FIRST_HOME, false)
        editor.commit()
    }

    fun firstDownload(): Boolean {
        return preferences.getBoolean(FIRST_DOWNLOAD, true)
    }

    fun setFirstDownload() {
        editor.putBoolean(FIRST_DOWNLOAD, false)
        editor.commit()
    }

    // Remove ads save time limited
    fun setRemoveAdsTime(time: Long) {
        // Stores an absolute expiry time in milliseconds, not a duration; isRemoveAds compares it
        // with the current clock.
        editor.putLong(REMOVE_ADS_TIME, time)
        editor.commit()
    }

    fun getRemoveAdsTime(): Long {
        return preferences.getLong(REMOVE_ADS_TIME, 0)
    }

    // Save remove ads completely
    fun removeAds() {
        editor.putBoolean(REMOVE_ADS, true)
        editor.commit()
    }

    // Check remove ads completely
    fun isRemoveAdsCompletely(): Boolean {
        return preferences.getBoolean(REMOVE_ADS, false)
    }

    // Ads are removed either for a limited time or completely
    fun isRemoveAds(): Boolean {
        // Check remove ads time limited
        if (System.currentTimeMillis() < preferences.getLong(REMOVE_ADS_TIME, 0)) {
            Log.d(TAG, "Remove ads in 10 minutes")
            return true
        }
        // Check remove ads completely
        if (preferences.getBoolean(REMOVE_ADS, false)) {
            Log.d(TAG, "Remove ads completely")
            return true
        }
        return false
    }

    // Folder
    fun setFolder(path: String) {
        editor.putString(FOLDER, path)
        editor.commit()
    }

    /**
     * A missing folder yields an empty string rather than null.
     */
    fun getFolder() = preferences.getString(FOLDER, "").toString()

    // Service address, ending in "/"
    fun setServer(url: String) {
        editor.putString(SERVER, url)
        editor.commit()
    }

    fun getServer() = preferences.getString(SERVER, DEFAULT_SERVER).toString()


}
