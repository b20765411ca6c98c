/*
 * Robolectric tests of MainActivity and JsonSource against CatalogServer, a loopback HTTP server
 * on the catalog_url port that tests start and stopServer stops. They cover the listed rows, the
 * error toast when no server runs, tap-driven playback through shadow media players, and
 * JsonSource search and loading. Replies arrive off the test thread, so await polls while idling
 * the main looper.
 */
package com.pelrirel.music.refreshing

import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelrirel.music.refreshing.media.library.JsonSource
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class CatalogTest {

    private val app = RuntimeEnvironment.getApplication()
    private val catalogUrl = app.getString(R.string.catalog_url)
    private var server: HttpServer? = null

    @After
    fun stopServer() {
        server?.stop(0)
    }

    /**
     * Polls every 20 ms for up to 20 s, idling the main looper each round so callbacks posted from
     * network threads run; at the limit it fails with timed out.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun openMain(): RecyclerView {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return main.findViewById(R.id.list)
    }

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position) as MediaViewHolder

    /**
     * Resource id the state image was created from, or 0 when it has none, which matches the 0
     * that showItems sets for rows not playing.
     */
    private fun icon(list: RecyclerView, position: Int) = row(list, position).playbackState.drawable
        ?.let { shadowOf(it).createdFromResId } ?: 0

    @Test
    fun rowsShowTheCatalogTracks() {
        server = CatalogServer.start(catalogUrl)
        val list = openMain()
        // Waits for both three items and three laid-out children, since view holders only exist
        // after layout.
        await { list.adapter!!.itemCount == 3 && list.childCount == 3 }
        assertEquals(listOf("Gentle Rain", "Ocean Waves", "Night Piano"), (0..2).map { row(list, it).titleView.text.toString() })
        assertEquals(listOf("Pelrirel", "Sea Sounds", "Pelrirel"), (0..2).map { row(list, it).subtitleView.text.toString() })
        assertEquals(listOf(0, 0, 0), (0..2).map { icon(list, it) })
        await { (0..2).all { shadowOf(row(list, it).albumArt.drawable).createdFromResId != R.drawable.default_art } }
    }

    @Test
    fun catalogThatCannotBeFetchedLeavesTheListEmpty() {
        // No server is started here, so the catalog fetch fails.
        val list = openMain()
        await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.catalog_error), ShadowToast.getTextOfLatestToast())
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun tapPlaysPausesResumesAndSwitchesTracks() {
        server = CatalogServer.start(catalogUrl)
        val players = mutableListOf<ShadowMediaPlayer>()
        // Each shadow player gets a 60 s duration so preparation succeeds, and the create listener
        // collects shadows in creation order: players[0] for the first track tapped, players[1]
        // after the switch.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val list = openMain()
        await { list.childCount == 3 }
        fun tap(position: Int) {
            row(list, position).itemView.performClick()
            // Idling after the click lets prepareAsync finish, so the prepared listener starts
            // playback.
            shadowOf(Looper.getMainLooper()).idle()
        }
        tap(0)
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8421/rain.wav"), players[0].dataSource)
        assertEquals(State.STARTED, players[0].state)
        assertEquals(android.R.drawable.ic_media_play, icon(list, 0))
        tap(0)
        assertEquals(State.PAUSED, players[0].state)
        assertEquals(android.R.drawable.ic_media_pause, icon(list, 0))
        tap(0)
        assertEquals(State.STARTED, players[0].state)
        tap(2)
        // Switching to the third row releases the first player, so it ends, and only the third row
        // shows the playing icon.
        assertEquals(State.END, players[0].state)
        assertEquals(DataSource.toDataSource("https://drive.google.com/uc?export=view&id=1x2y3zNightPianoDriveId"), players[1].dataSource)
        assertEquals(State.STARTED, players[1].state)
        assertEquals(listOf(0, 0, android.R.drawable.ic_media_play), (0..2).map { icon(list, it) })
    }

    /** Loads the stand-in's catalogue [file] through a JsonSource and checks that it became ready. */
    private fun loadSource(file: String): JsonSource {
        server = CatalogServer.start(catalogUrl)
        // Swaps the file name in catalog_url to load another catalog file from the same server;
        // whenReady must return false while loading, and its callback must report true.
        val source = JsonSource(app, Uri.parse(catalogUrl.replace("catalog.json", file)))
        var ready: Boolean? = null
        assertFalse(source.whenReady { ready = it })
        await { ready != null }
        assertTrue(ready!!)
        return source
    }

    @Test
    fun searchMatchesIgnoringCase() {
        val source = loadSource("catalog.json")
        assertTrue(source.whenReady { })
        // pelRIREL matches the artist Pelrirel of rain and piano but not Ocean Waves by Sea
        // Sounds, returned in catalog order.
        assertEquals(listOf("rain", "piano"), source.search("pelRIREL", Bundle()).map { it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) })
        assertTrue(source.search("jazz", Bundle()).isEmpty())
    }

    @Test
    fun trackWhoseArtCannotBeFetchedStillLoads() {
        val source = loadSource("missing-art.json")
        assertEquals(listOf("rain"), source.map { it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) })
    }
}
