package com.pelrirel.music.refreshing.media.library

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.support.v4.media.MediaMetadataCompat
import com.bumptech.glide.RequestManager
import com.google.gson.Gson
import java.util.concurrent.ExecutionException

/**
 * catalogJson holds the catalog JSON text. The listener gets the finished list on the main thread.
 */
internal class UpdateCatalogTask(val catalogJson: String,
                                 val context: Context,
                                 val glide: RequestManager,
                                 val listener: (List<MediaMetadataCompat>) -> Unit)
    : AsyncTask<Uri, Void, List<MediaMetadataCompat>>() {

    //source file,image file 셋팅
    override fun doInBackground(vararg params: Uri): List<MediaMetadataCompat> {
        val driveUrlPrefix = "https://drive.google.com/uc?export=view&id="
        val gson = Gson()
        val result = mutableListOf<MediaMetadataCompat>()

        for(path: Uri in params) {
            // The catalog is read from catalogJson, not from path, so each Uri adds its own copy of
            // the full track list.
            val catalog = gson.fromJson(catalogJson, JsonCatalog::class.java)
            val baseUrl = path.toString().removeSuffix(path.lastPathSegment)

            result.addAll(catalog.music.map {

                //구글드라이브
                if(!it.source.startsWith(path.scheme)) {
                    // Sources and images that do not start with the Uri's scheme are treated as
                    // Drive ids and get driveUrlPrefix prefixed in place.
                    it.source = driveUrlPrefix + it.source
                }
                if(!it.image.startsWith(path.scheme)) {
                    it.image = driveUrlPrefix + it.image
                }

                // get() blocks this background thread until the 144x144 bitmap loads. If the load
                // fails, the track keeps no album art.
                val albumArt = try {
                    glide.applyDefaultRequestOptions(glideOptions)
                            .asBitmap()
                            .load(it.image)
                            .submit(NOTIFICATION_LARGE_ICON_SIZE, NOTIFICATION_LARGE_ICON_SIZE)
                            .get()
                } catch (e: ExecutionException) {
                    null
                }

                MediaMetadataCompat.Builder()
                        .from(it)
                        .apply {
                            putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                        }
                        .build()
            })
        }
        return result
    }
    /**
     * Runs on the main thread after doInBackground returns.
     */
    override fun onPostExecute(mediaItems: List<MediaMetadataCompat>) {
        super.onPostExecute(mediaItems)
        listener(mediaItems)
    }
}
