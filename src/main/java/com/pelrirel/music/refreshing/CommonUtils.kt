/*
 * Reports whether the active network is connected; with no active network the comparison with true
 * gives false, so offline.
 */
package com.pelrirel.music.refreshing

import android.content.Context
import android.net.ConnectivityManager

object CommonUtils {

    fun isOnline(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
