package com.pelrirel.music.refreshing.media.library

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.Volley

object VolleyService {
    /**
     * initialize must run before requestQueue or imageLoader is first read. Otherwise lateinit
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    val requestQueue: RequestQueue by lazy {
        // applicationContext is key, it keeps you from leaking the
        // Activity or BroadcastReceiver if someone passes one in.
        Volley.newRequestQueue(context)
    }
    /**
     * Uses the default LruBitmapCache, sized at one eighth of the heap.
     */
    val imageLoader: ImageLoader by lazy {
        ImageLoader(requestQueue, LruBitmapCache())
    }

    fun initialize(context: Context) {
        VolleyService.context = context.applicationContext
    }
}
