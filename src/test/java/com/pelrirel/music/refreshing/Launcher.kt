/*
 * Resolves the activity class by name from the package's launch intent, so it runs whatever
 * activity the manifest names; it starts the catalog server first and asserts nothing.
 */
package com.pelrirel.music.refreshing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * Starts the app in its host: launches the manifest's launcher activity, lets the splash delay pass
 * and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    private fun print(view: View, indent: String) {
        // Hidden views are skipped with their whole subtree; ids print as entry names only when
        // set, and text only for TextViews.
        if (!view.isShown) return
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        println("$indent${view.javaClass.simpleName} $id ${(view as? TextView)?.text ?: ""}")
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { print(group.getChildAt(it), "$indent  ") } }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        CatalogServer.start(app.getString(R.string.catalog_url))
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        // Three seconds of main-looper time, more than the 2100 ms the splash tests idle before
        // the delay has passed.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        print(activity.findViewById(android.R.id.content), "")
    }
}
