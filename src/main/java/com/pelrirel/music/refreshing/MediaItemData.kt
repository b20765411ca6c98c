package com.pelrirel.music.refreshing

/**
 * What one row shows, and the media id a tap plays.
 */
data class MediaItemData(val mediaId: String,
                         val title: String,
                         val subtitle: String,
                         val albumArtUri: String,
                         val playbackRes: Int)
