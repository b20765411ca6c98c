/*
 * Stores decoded bitmaps by URL for Volley's ImageLoader, evicting least recently used entries
 * once their total size in kilobytes passes the capacity.
 */
package com.pelrirel.music.refreshing.media.library

import android.graphics.Bitmap
import android.util.LruCache
import com.android.volley.toolbox.ImageLoader

class LruBitmapCache(sizeInKB: Int = getDefaultLruCacheSize()) : LruCache<String, Bitmap>(sizeInKB), ImageLoader.ImageCache {

    override fun getBitmap(url: String): Bitmap? {
        return get(url)
    }

    override fun putBitmap(url: String, bitmap: Bitmap) {
        put(url, bitmap)
    }

    override fun sizeOf(key: String, value: Bitmap): Int {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return value.rowBytes * value.height / 1024
    }

    companion object {
        fun getDefaultLruCacheSize(): Int {
            // Default capacity is an eighth of the heap limit in KB, e.g. a 256 MB heap gives
            // 262144 KB, so 32768 KB.
            val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
            return maxMemory / 8
        }
    }
}
