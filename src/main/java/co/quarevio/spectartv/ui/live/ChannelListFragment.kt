/*
 * Shows live channels in ViewPager2 tabs, one tab per channel group plus a leading tab that holds
 * every channel, and sends a tapped channel to the picture-in-picture live player. setupView
 * requests the side menu and the channel data, then rebuilds viewPagerData on each
 * ChannelDataLoaded event and hands it to the pager adapter. TabLayoutMediator names the tabs from
 * the same list. Clicks on channels go through the lock check first, and a locked channel opens
 * the player only after a correct PIN. Before going to the player or to search, the fragment sends
 * the PiP close broadcast.
 */
package co.quarevio.spectartv.ui.live

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import co.quarevio.spectartv.HomeNavGraphDirections
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.ChannelViewPagerData
import co.quarevio.spectartv.data.model.EpgChannel
import co.quarevio.spectartv.data.model.GroupChannel
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.extensions.showSnackbar
import co.quarevio.spectartv.ui.activities.MainActivity
import co.quarevio.spectartv.ui.base.BaseFragment
import co.quarevio.spectartv.ui.dialog.PinCheckDialog
import co.quarevio.spectartv.ui.live.adapter.ChannelListAdapter
import co.quarevio.spectartv.ui.live.adapter.ChannelListViewPager
import co.quarevio.spectartv.utils.Config
import co.quarevio.spectartv.utils.Localization
import co.quarevio.spectartv.utils.LockVideoUtil
import co.quarevio.spectartv.utils.LoggerUtil
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.inject

/**
 * The fragment that is responsible for rendering a list of all channels.
 */
class ChannelListFragment : BaseFragment<LiveTvViewModel>(), ChannelListAdapter.OnChannelItemClickedListener {

    /**
     * Koin supplies this view model, scoped to this fragment.
     */
    override val mViewModel: LiveTvViewModel by viewModel()
    /**
     * Only selectedColor is read here, as the text colour of the selected tab.
     */
    private val configRepository: ConfigRepository by inject()
    /**
     * Created in setupView, so it is null before the view is set up.
     */
    var channelListViewPager: ChannelListViewPager? = null
    var uiNeedsUpdate = false

    override fun hasToolbar() = true

    /**
     * channelId, programId and epgProgramOffset from these arguments deep-link straight into the
     * player.
     */
    private val args: ChannelListFragmentArgs by navArgs()

    override fun getLayout() = R.layout.fragment_channel_list

    override fun setupView() {
        // When launched with a channel argument, navigation to the player starts before the list
        // is built. The argument is then dropped, so a recreated fragment stays on the list.
        if (args.channelId != null) {
            openPiPLivePlayer(args.channelId, args.programId, args.epgProgramOffset)
            arguments?.remove("channelId")
        }
        channelListViewPager = ChannelListViewPager(this)

        updateSideMenuIfNeeded()
        fetchData()
        observeReminderAlert(mViewModel)
        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed and
        // is added again on the next setupView.
        mViewModel.viewEvent.observe(viewLifecycleOwner, { viewEvent ->
            when (viewEvent) {
                is LiveTvViewEvent.ChannelDataLoaded -> {
                    val list = viewEvent.channelList
                    val fullepgList = mViewModel.fillChannelListWithCurrentEpg(list)
                    // The key is the pair of id and name. Channels share a tab only when both
                    // match, so ("5","News") and ("5","Sport") become two tabs.
                    val listGrouped = fullepgList.groupBy { it.channelGroupId to it.channelGroup }

                    // groupBy keeps groups in the order they first appear, so the tabs follow the
                    // channel list order.
                    viewPagerData = listGrouped.map {
                        ChannelViewPagerData(
                                GroupChannel(it.key.first, it.key.second),
                                it.value
                        )
                    }.toMutableList()

                    // This literal is used only when the localization lookup returns null.
                    val allText = Localization.getByResNameNullable("lbl_all") ?: "Svi"
                    // The catch-all group takes id "0" and the full list at index 0. Three groups
                    // therefore give four tabs, with position 0 showing every channel.
                    viewPagerData.add(0, ChannelViewPagerData(GroupChannel("0", allText), fullepgList))

                    val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
                    val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)

                    tabLayout.setTabTextColors(Color.WHITE, configRepository.selectedColor)
                    viewPager.adapter = channelListViewPager

                    // Tab titles are read from viewPagerData by position, so this list must stay
                    // index-aligned with what the adapter shows.
                    TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                        tab.text = viewPagerData[position].group.name
                    }.attach()

                    channelListViewPager?.submitList(viewPagerData)
                }
            }
        })
    }

    /**
     * The cast throws if the fragment is hosted by any activity other than MainActivity.
     */
    private fun updateSideMenuIfNeeded() {
        (requireActivity() as MainActivity).setMenuItemToLive()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun fetchData() {
        // The side-menu result goes to the activity together with false.
        mViewModel.fetchSideMenu {
            (requireActivity() as MainActivity).updateSideMenu(it, false)
        }
        mViewModel.fetchData()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The search icon is not shown when Config.isCgt() or Config.isNeon() is set.
        if (!Config.isCgt() && !Config.isNeon()) inflater.inflate(R.menu.search_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            item.itemId == R.id.searchIcon -> {
                // The close broadcast goes out before navigating, so a PiP window does not stay
                // over search.
                closePiPActivity()
                findNavController().navigate(
                        HomeNavGraphDirections.toSearchFragment()
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getToolbarLeftIcon(): Int = R.drawable.ic_side_menu

    override fun onBackPress() {
        super.onBackPress()
        // The close broadcast is sent after the base back handling has run.
        closePiPActivity()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun closePiPActivity() {
        // The intent carries only an action, so it reaches whichever receivers are registered for
        // that action.
        val intent = Intent().apply {
            action = "com.morescreens.digitalb.pip_broadcast_close"
        }
        requireActivity().sendBroadcast(intent)
    }

    fun openPiPLivePlayer(
            channelId: String?,
            programId: String?,
            epgProgramOffset: String? = null,
            channelGroupId: String? = null,
            isFromChannelList: Boolean = false
    ) {
        findNavController().navigate(
                ChannelListFragmentDirections.toPictureInPictureLivePlayer().apply {
                    setChannelId(channelId)
                    // Channel-list taps leave programId unset. Only the deep-link path forwards a
                    // program.
                    if (isFromChannelList.not())
                        setProgramId(programId)
                    // Optional arguments are set only when non-null, so the navigation defaults
                    // apply otherwise.
                    epgProgramOffset?.let { setEpgProgramOffset(epgProgramOffset) }
                    channelGroupId?.let { setGroupIdFilter(channelGroupId) }
                })
    }

    override fun onChannelItemClicked(channel: EpgChannel) {
        LockVideoUtil().checkIfLocked(channel.isAdult, channel.rating) { isLocked ->
            if (isLocked) {
                LoggerUtil().log(LoggerUtil.LOG.DEBUG, "Event: Show PIN popup")
                PinCheckDialog(requireContext()).apply {
                    setParentalPin(mViewModel.getParentalPin())
                    onSuccess {
                        LoggerUtil().log(LoggerUtil.LOG.DEBUG, "Event: correct PIN")
                        // Called with this channel's adult flag and rating before the list is
                        // redrawn and the channel is opened.
                        LockVideoUtil().setParentLockTempEnabled(channel.isAdult, channel.rating)
                        // Submitting null and then the same list makes the pager rebind its pages,
                        // so the items reflect the new lock state.
                        channelListViewPager?.submitList(null)
                        channelListViewPager?.submitList(viewPagerData)
                        // The player opens 500 ms later on the pager's handler, after the rebind
                        // has been posted.
                        requireView().findViewById<ViewPager2>(R.id.viewPager).postDelayed({
                            onChannelClickedAndNotLocked(channel)
                        }, 500)

                        uiNeedsUpdate = true
                    }
                    onFailure {
                        // view? keeps a wrong PIN from crashing when the dialog outlives the
                        // fragment's view.
                        view?.findViewById<ConstraintLayout>(R.id.rootView)?.showSnackbar(Localization.getByResName("lbl_parental_control_wrong_pin"))
                        LoggerUtil().log(LoggerUtil.LOG.DEBUG, "Event: wrong PIN!")
                    }
                }.create().show()
            } else {
                onChannelClickedAndNotLocked(channel)
            }
        }
    }

    fun onChannelClickedAndNotLocked(channel: EpgChannel) {
        closePiPActivity()
        // The current EPG id is passed but dropped, because isFromChannelList is true.
        openPiPLivePlayer(channel.id, channel.currentlyPlayingEpg?.id, channelGroupId = channel.channelGroupId,
                isFromChannelList = true)
    }

    /**
     * Initialised at construction, so it exists before setupView. Each load replaces it as a
     * whole, and a correct PIN resubmits it.
     */
    var viewPagerData = mutableListOf<ChannelViewPagerData>()
}
