/*
 * Application subclass that publishes itself through instance and initializes VolleyService at
 * startup. It also keeps its own lazily created request queue, which addToRequestQueue fills with
 * requests tagged by the class name.
 */
package com.pelrirel.music.refreshing

import android.app.Application

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleySingleton : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        VolleyService.initialize(this)
    }

    var requestQueue: RequestQueue? = null
        get() {
            // The queue is created on the first read, so the getter returns a queue once
            // applicationContext is available.
            if (field == null) {
                field = Volley.newRequestQueue(applicationContext)
            }
            return field
        }
        private set

    fun <T> addToRequestQueue(request: Request<T>) {
        // A shared tag lets every request added here be cancelled together through the queue's
        // cancelAll by tag.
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
