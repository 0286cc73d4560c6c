/*
 * Searches the channel list as the user types. The loaded channels, with their current EPG filled
 * in, are cached in channels. That cache is filtered on every edit of the input and again on every
 * reload. fetchData leads to a ChannelDataLoaded event, which replaces the cache and reapplies the
 * current query, so the results always match the text in the field. A tapped result goes through
 * openChannel with a block that closes any picture-in-picture player by broadcast and then
 * navigates to the live player for that channel and its group.
 */
package co.quarevio.spectartv.ui.search

import android.content.Intent
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.HomeNavGraphDirections
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.EpgChannel
import co.quarevio.spectartv.ui.base.BaseFragment
import co.quarevio.spectartv.ui.live.LiveTvViewEvent
import co.quarevio.spectartv.ui.live.LiveTvViewModel
import co.quarevio.spectartv.ui.live.adapter.ChannelListAdapter
import co.quarevio.spectartv.ui.live.openChannel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Lists the channels whose title contains the query; a tap opens the channel as the channel list does. */
class SearchFragment : BaseFragment<LiveTvViewModel>(), ChannelListAdapter.OnChannelItemClickedListener {

    override val mViewModel: LiveTvViewModel by viewModel()
    private val adapter = ChannelListAdapter(this)
    /**
     * Empty until the first ChannelDataLoaded event, so a query typed before then shows no
     * results.
     */
    private var channels = listOf<EpgChannel>()

    override fun hasToolbar() = true

    override fun getLayout() = R.layout.fragment_search

    override fun getToolbarLeftIcon(): Int = R.drawable.ic_back

    override fun onLeftToolbarIconClick() = onBackPress()

    override fun setupView() {
        val input = requireView().findViewById<EditText>(R.id.searchInput)
        requireView().findViewById<RecyclerView>(R.id.searchResults).adapter = adapter
        input.doAfterTextChanged { filter(input.text.toString()) }
        mViewModel.viewEvent.observe(this, { event ->
            if (event is LiveTvViewEvent.ChannelDataLoaded) {
                channels = mViewModel.fillChannelListWithCurrentEpg(event.channelList)
                // Reapplies the current query, so a reload never shows the unfiltered list.
                filter(input.text.toString())
            }
        })
        mViewModel.fetchData()
    }

    /**
     * Matches a case-insensitive substring. A null title counts as empty, so it matches only an
     * empty query, and an empty query shows every cached channel.
     */
    private fun filter(query: String) = adapter.submitList(channels.filter { it.title.orEmpty().contains(query, true) })

    override fun onChannelItemClicked(channel: EpgChannel) = openChannel(mViewModel, channel) {
        // As ChannelListFragment.onChannelClickedAndNotLocked: close any PiP player, then play.
        requireActivity().sendBroadcast(Intent("com.morescreens.digitalb.pip_broadcast_close"))
        findNavController().navigate(
            HomeNavGraphDirections.toPictureInPictureLivePlayer().setChannelId(channel.id).setGroupIdFilter(channel.channelGroupId)
        )
    }
}
