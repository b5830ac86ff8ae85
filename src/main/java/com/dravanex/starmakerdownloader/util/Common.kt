/*
 * Converts dp lengths to pixels from the context's screen density.
 */
package com.dravanex.starmakerdownloader.util

import android.content.Context
import android.util.DisplayMetrics

object Common {
    fun convertDpToPixel(dp: Float, context: Context): Float {
        val displayMetrics = context.getResources().getDisplayMetrics()
        // At 320 dpi, 10 dp gives 20 px.
        return dp * (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }
}
