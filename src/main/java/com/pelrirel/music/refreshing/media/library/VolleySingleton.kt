/*
 * Application subclass that registers itself as the shared instance and initializes VolleyService
 * at startup, then routes requests into one lazily created Volley queue, tagging each with the
 * class name.
 */
package com.pelrirel.music.refreshing.media.library

import android.app.Application
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleySingleton : Application() {

    var requestQueue: RequestQueue? = null
        private set
        get() {
            if (field == null) {
                field = Volley.newRequestQueue(applicationContext)
            }
            return field
        }

    override fun onCreate() {
        super.onCreate()
        // instance stays null until this runs, so callers such as JsonSource's instance!! need
        // onCreate to have run first.
        instance = this
        VolleyService.initialize(this)
    }

    fun <T> addToRequestQueue(request: Request<T>) {
        request.tag = TAG
        requestQueue?.add(request)
    }

    companion object {

        private val TAG = VolleySingleton::class.java.simpleName

        @get:Synchronized
        var instance: VolleySingleton? = null
            private set
    }
}
