/*
 * Loads the catalog named by the catalog_url resource into a JsonSource and, once it reports
 * ready, lists its tracks in a RecyclerView; if loading fails, a toast shows instead. Taps go to
 * onItemClicked, which drives one MediaPlayer at a time and records the playing id and the paused
 * flag. Each change rebuilds the whole row list from the source through showItems, so every row's
 * icon follows that state. The player is released when the activity is destroyed.
 */
package com.pelrirel.music.refreshing

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.toolbox.ImageLoader
import com.pelrirel.music.refreshing.media.library.JsonSource
import com.pelrirel.music.refreshing.media.library.VolleyService

/**
 * Shows the catalog, one row a track; a tap plays, pauses, resumes or switches tracks.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var source: JsonSource
    private var items = listOf<MediaItemData>()
    private var player: MediaPlayer? = null
    /**
     * The media id the current player was made for, and whether it is paused; showItems reads both
     * to pick each row's icon.
     */
    private var playingId: String? = null
    private var paused = false

    private val adapter = object : RecyclerView.Adapter<MediaViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MediaViewHolder(layoutInflater.inflate(R.layout.media_item, parent, false), ::onItemClicked)

        override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
            val item = items[position]
            holder.item = item
            holder.titleView.text = item.title
            holder.subtitleView.text = item.subtitle
            // Art loads through Volley's ImageLoader, with default_art shown while loading and
            // when the fetch fails.
            VolleyService.imageLoader.get(item.albumArtUri,
                ImageLoader.getImageListener(holder.albumArt, R.drawable.default_art, R.drawable.default_art))
            holder.playbackState.setImageResource(item.playbackRes)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<RecyclerView>(R.id.list).adapter = adapter
        source = JsonSource(this, Uri.parse(getString(R.string.catalog_url)))
        source.whenReady { ready ->
            if (ready) showItems() else Toast.makeText(this, R.string.catalog_error, Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        player?.release()
        super.onDestroy()
    }

    private fun showItems() {
        items = source.map {
            val mediaId = it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
            MediaItemData(mediaId,
                it.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                it.getString(MediaMetadataCompat.METADATA_KEY_ARTIST),
                it.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI),
                when {
                    // 0 clears the state image for rows not playing; e.g. with playingId rain and
                    // paused true, the rain row gets ic_media_pause and the others none.
                    mediaId != playingId -> 0
                    paused -> android.R.drawable.ic_media_pause
                    else -> android.R.drawable.ic_media_play
                })
        }
        adapter.notifyDataSetChanged()
    }

    private fun onItemClicked(item: MediaItemData) {
        val player = player
        // A tap on the loaded track toggles pause; the first tap, or a tap on another track,
        // releases the old player and prepares a new one that starts itself once prepared.
        if (player != null && item.mediaId == playingId) {
            paused = !paused
            if (paused) player.pause() else player.start()
        } else {
            player?.release()
            // The tapped id is looked up in the source to get the track's media URI.
            val track = source.find { it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == item.mediaId }!!
            this.player = MediaPlayer().apply {
                setDataSource(track.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
                setOnPreparedListener { it.start() }
                prepareAsync()
            }
            playingId = item.mediaId
            paused = false
        }
        showItems()
    }
}
