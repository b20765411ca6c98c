package com.pelrirel.music.refreshing.media.library

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat

/**
 * Interface used by [MusicService] for looking up [MediaMetadataCompat] objects.
 *
 * Because Kotlin provides methods such as [Iterable.find] and [Iterable.filter],
 * this is a convenient interface to have on sources.
 */
interface MusicSource : Iterable<MediaMetadataCompat> {

    /**
     * Performs a query on this source.
     */
    fun search(query: String, extras: Bundle): List<MediaMetadataCompat>

    /**
     * Method which will perform a given action after this source's data is ready.
     */
    fun whenReady(performAction: (Boolean) -> Unit): Boolean
}
