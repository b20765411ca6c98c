/*
 * Process-wide holder that builds one Volley request queue and one image loader on first use, from
 * the context that initialize must supply beforehand.
 */
package com.pelrirel.music.refreshing

import android.content.Context

import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.Volley
import com.pelrirel.music.refreshing.media.library.LruBitmapCache

object VolleyService {

    private lateinit var context: Context

    fun initialize(context: Context) {
        // Keeping the application context avoids holding on to an Activity beyond its lifetime.
        this.context = context.applicationContext
    }

    val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(context)
    }

    val imageLoader: ImageLoader by lazy {
        ImageLoader(requestQueue, LruBitmapCache())
    }
}
