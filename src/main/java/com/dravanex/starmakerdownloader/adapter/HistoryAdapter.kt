/*
 * Binds the paged History rows to item_history views and forwards taps on a row and on its menu,
 * delete and info controls to the HistoryEvent given at construction. The list itself arrives from
 * outside the adapter, and DIFF_CALLBACK decides which rows moved or changed when a new paged list
 * comes in.
 */
package com.dravanex.starmakerdownloader.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dravanex.starmakerdownloader.R
import com.dravanex.starmakerdownloader.entity.History
import com.dravanex.starmakerdownloader.entity.StarMakerObject

/**
 * Rows of the paged History list: cover, title and kind of download, with the controls that hand
 * the row to HistoryEvent.
 */
class HistoryAdapter(val context: Context, val historyEvent: HistoryEvent) :
    PagedListAdapter<History, HistoryAdapter.HistoryViewHolder>(DIFF_CALLBACK) {

    interface HistoryEvent {
        fun historyClick(history: History)
        fun historyMenu(v: View, history: History)
        fun historyDelete(history: History)
        fun historyInfo(history: History)
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<History>() {
            // Rows with the same id are the same download, so a change rebinds the row in place
            // instead of removing and inserting it.
            override fun areItemsTheSame(oldItem: History, newItem: History) = oldItem.id == newItem.id

            // Rests on History's equals; when it reports equal, the row is not rebound.
            override fun areContentsTheSame(oldItem: History, newItem: History) = oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        // getItem is null for a placeholder not yet loaded; the holder is then left as it was.
        val history = getItem(position) ?: return
        Glide.with(context).load(history.cover_image).into(holder.cover)
        holder.title.text = history.title
        holder.type.setText(
            when (history.type) {
                StarMakerObject.VIDEO -> R.string.type_video
                StarMakerObject.SOUND -> R.string.type_sound
                else -> R.string.type_image
            }
        )
        // Listeners are set on each bind, so a recycled holder reports the row it shows now, not
        // the one it was made for.
        holder.itemView.setOnClickListener { historyEvent.historyClick(history) }
        // The tapped menu view is passed along with the row.
        holder.menu.setOnClickListener { historyEvent.historyMenu(it, history) }
        holder.delete.setOnClickListener { historyEvent.historyDelete(history) }
        holder.info.setOnClickListener { historyEvent.historyInfo(history) }
    }

    class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.cover)
        val title: TextView = view.findViewById(R.id.title)
        val type: TextView = view.findViewById(R.id.type)
        val menu: View = view.findViewById(R.id.menu)
        val delete: View = view.findViewById(R.id.delete)
        val info: View = view.findViewById(R.id.info)
    }
}
