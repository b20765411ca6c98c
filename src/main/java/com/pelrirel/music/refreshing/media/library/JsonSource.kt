package com.pelrirel.music.refreshing.media.library

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import com.pelrirel.music.refreshing.media.R
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.util.concurrent.TimeUnit

/**
 * Default options for Glide.
 */
internal val glideOptions = RequestOptions()
        .fallback(R.drawable.default_art)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

internal const val NOTIFICATION_LARGE_ICON_SIZE = 144 // px

/**
 * Copies the JSON track fields into this builder and returns the same builder, so calls can chain.
 * A duration of 215 seconds is stored as 215000 ms.
 */
fun MediaMetadataCompat.Builder.from(jsonMusic: JsonMusic): MediaMetadataCompat.Builder {

    // The duration from the JSON is given in seconds, but the rest of the code works in
    // milliseconds. Here's where we convert to the proper units.
    val durationMs = TimeUnit.SECONDS.toMillis(jsonMusic.duration)

    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, jsonMusic.id)
    putString(MediaMetadataCompat.METADATA_KEY_TITLE, jsonMusic.title)
    putString(MediaMetadataCompat.METADATA_KEY_ARTIST, jsonMusic.artist)
    putString(MediaMetadataCompat.METADATA_KEY_ALBUM, jsonMusic.album)
    putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs)
    putString(MediaMetadataCompat.METADATA_KEY_GENRE, jsonMusic.genre)
    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, jsonMusic.source)
    putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, jsonMusic.image)
    putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, jsonMusic.trackNumber)
    putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, jsonMusic.totalTrackCount)
    // Custom key that marks every track from this source as playable, stored as a Long because
    // putLong is used.
    putLong("com.pelrirel.music.refreshing.media.METADATA_KEY_UAMP_FLAGS",
            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE.toLong())

    // To make things easier for *displaying* these, set the display properties as well.
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, jsonMusic.title)
    // Subtitle and description reuse artist and album, so UIs that only read display keys still
    // show them.
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, jsonMusic.artist)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, jsonMusic.album)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, jsonMusic.image)

    // Add downloadStatus to force the creation of an "extras" bundle in the resulting
    // MediaMetadataCompat object. This is needed to send accurate metadata to the
    // media session during updates.
    putLong("android.media.metadata.DOWNLOAD_STATUS", 0L)

    // Allow it to be used in the typical builder style.
    return this
}

/**
 * Source of [MediaMetadataCompat] objects read from the JSON catalog at [source]. Loading starts
 * with the first [whenReady].
 */
class JsonSource(private val context: Context, private val source: Uri) : MusicSource {

    private var catalog: List<MediaMetadataCompat> = emptyList()
    private val onReadyListeners = mutableListOf<(Boolean) -> Unit>()

    @State
    private var state = STATE_CREATED
        set(value) {
            field = value
            if (value == STATE_INITIALIZED || value == STATE_ERROR) {
                onReadyListeners.forEach { it(value == STATE_INITIALIZED) }
                onReadyListeners.clear()
            }
        }

    override fun iterator(): Iterator<MediaMetadataCompat> = catalog.iterator()

    override fun whenReady(performAction: (Boolean) -> Unit): Boolean =
            when (state) {
                STATE_CREATED, STATE_INITIALIZING -> {
                    onReadyListeners += performAction
                    if (state == STATE_CREATED) load()
                    false
                }
                else -> {
                    performAction(state != STATE_ERROR)
                    true
                }
            }

    override fun search(query: String, extras: Bundle): List<MediaMetadataCompat> = catalog.filter { item ->
        listOf(MediaMetadataCompat.METADATA_KEY_TITLE, MediaMetadataCompat.METADATA_KEY_ARTIST,
                MediaMetadataCompat.METADATA_KEY_ALBUM, MediaMetadataCompat.METADATA_KEY_GENRE)
                .any { item.getString(it)?.contains(query, ignoreCase = true) == true }
    }

    private fun load() {
        state = STATE_INITIALIZING
        VolleySingleton.instance!!.addToRequestQueue(StringRequest(source.toString(), { json ->
            UpdateCatalogTask(json, context, Glide.with(context)) { mediaItems ->
                catalog = mediaItems
                state = STATE_INITIALIZED
            }.execute(source)
        }, { state = STATE_ERROR }))
    }
}

/**
 * The catalog as Gson reads it.
 */
class JsonCatalog {
    var music: List<JsonMusic> = ArrayList()
}

/**
 * One track of the catalog; [duration] is in seconds.
 */
class JsonMusic {
    var id: String = ""
    var title: String = ""
    var album: String = ""
    var artist: String = ""
    var genre: String = ""
    var source: String = ""
    var image: String = ""
    var trackNumber: Long = 0
    var totalTrackCount: Long = 0
    var duration: Long = -1
}
