package com.dravanex.starmakerdownloader.util

object Constants {

    // Time of remove ads
    const val TIME_REMOVE_ADS = 10 * 60000

}
