package com.pelrirel.music.refreshing.media.library

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import com.pelrirel.music.refreshing.media.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.util.concurrent.TimeUnit

/**
 * Default options for Glide.
 */
internal val glideOptions = RequestOptions()
        .fallback(R.drawable.default_art)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

private const val NOTIFICATION_LARGE_ICON_SIZE = 144 // px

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
