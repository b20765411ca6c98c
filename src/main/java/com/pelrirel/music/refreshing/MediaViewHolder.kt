/*
 * Holds the views of one list row and passes row clicks to the callback along with whichever item
 * is currently bound.
 */
package com.pelrirel.music.refreshing

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class MediaViewHolder(view: View, itemClickedListener: (MediaItemData) -> Unit) : RecyclerView.ViewHolder(view) {

    /**
     * Set by the code that binds the row. While it is null, a click on the row does nothing.
     */
    var item: MediaItemData? = null
    val titleView: TextView = view.findViewById(R.id.title)
    val subtitleView: TextView = view.findViewById(R.id.subtitle)
    val albumArt: ImageView = view.findViewById(R.id.albumbArt)
    val playbackState: ImageView = view.findViewById(R.id.item_state)

    init {
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                item?.let { itemClickedListener.invoke(it) }
            }

        })
    }

}
