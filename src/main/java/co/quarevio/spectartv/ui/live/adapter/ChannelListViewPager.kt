/*
 * Pages through channel groups, where each page holds a vertical list of that group's channels.
 * Every page holder owns its own ChannelListAdapter, and all of them share the single click
 * listener passed in, so a tap on any page reaches the same callback. Pages are matched by group
 * id when a new list is diffed.
 */
package co.quarevio.spectartv.ui.live.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.ChannelViewPagerData
import co.quarevio.spectartv.extensions.inflate

class ChannelListViewPager(private val onChannelItemClickedListener: ChannelListAdapter.OnChannelItemClickedListener) : ListAdapter<ChannelViewPagerData, ChannelListViewPager.ChannelViewHolder>(ChannelComparator()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        return ChannelViewHolder(parent.inflate(R.layout.channel_view_pager_item_layout))
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        getItem(position)?.let { page ->
            holder.bindTo(page)
        }
    }

    inner class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The adapter is created once per holder and reused each time the holder is bound to
         * another page.
         */
        private val channelListAdapter = ChannelListAdapter(onChannelItemClickedListener)

        init {
            itemView.findViewById<RecyclerView>(R.id.channelList).adapter = channelListAdapter
            itemView.findViewById<RecyclerView>(R.id.channelList).layoutManager = LinearLayoutManager(itemView.context)
        }

        fun bindTo(page: ChannelViewPagerData) {
            // Clearing the list first makes the next submission diff against an empty list. A
            // holder recycled for a different group then gets the new channels as inserts instead
            // of a diff against the old group's rows.
            channelListAdapter.submitList(null)
            channelListAdapter.submitList(page.list)
        }

    }

    /**
     * Pages are the same item when their group ids match, and are rebound when their data differs
     * by equals.
     */
    class ChannelComparator : DiffUtil.ItemCallback<ChannelViewPagerData>() {

        override fun areItemsTheSame(oldItem: ChannelViewPagerData, newItem: ChannelViewPagerData): Boolean {
            return oldItem.group.id == newItem.group.id
        }

        override fun areContentsTheSame(oldItem: ChannelViewPagerData, newItem: ChannelViewPagerData): Boolean {
            return oldItem == newItem
        }
    }
}
