/*
 * Sets an activity's requested orientation: two methods fix it to landscape or portrait, and the
 * third resets the request to unspecified.
 */
package com.dravanex.starmakerdownloader.util

import android.app.Activity
import android.content.pm.ActivityInfo

object OrientationUtils {
    fun lockOrientationLandscape(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    fun lockOrientationPortrait(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Unspecified lets the system choose the orientation again.
     */
    fun unlockOrientation(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
