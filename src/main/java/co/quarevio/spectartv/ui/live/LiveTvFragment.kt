package co.quarevio.spectartv.ui.live

import android.graphics.Color
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import co.quarevio.spectartv.HomeNavGraphDirections
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.EpgChannel
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.extensions.showSnackbar
import co.quarevio.spectartv.ui.activities.MainActivity
import co.quarevio.spectartv.ui.base.BaseFragment
import co.quarevio.spectartv.ui.dialog.PinCheckDialog
import co.quarevio.spectartv.ui.live.adapter.EpgChannelAdapter
import co.quarevio.spectartv.ui.live.adapter.EpgDayAdapter
import co.quarevio.spectartv.utils.Localization
import co.quarevio.spectartv.utils.LockVideoUtil
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Live TV: the channel column and the EPG of the selected channel, yesterday to tomorrow. */
class LiveTvFragment : BaseFragment<LiveTvViewModel>() {

    override val mViewModel: LiveTvViewModel by viewModel()
    private val args: LiveTvFragmentArgs by navArgs()
    private var channels = listOf<EpgChannel>()
    private val channelAdapter = EpgChannelAdapter { channel, _ -> selectChannel(channel) }
    private val dayAdapter = EpgDayAdapter { programme ->
        findNavController().navigate(HomeNavGraphDirections.toProgramDetailsFragment().setEpgProgramme(programme)
            .setShareUrl(get<UserRepository>().userConfigData?.variables?.shareUrl))
    }

    override fun hasToolbar() = true

    override fun getLayout() = R.layout.fragment_live_tv

    override fun getToolbarLeftIcon(): Int = R.drawable.ic_side_menu

    override fun setupView() {
        requireView().findViewById<RecyclerView>(R.id.channelColumn).adapter = channelAdapter
        val pager = requireView().findViewById<ViewPager2>(R.id.epgDays)
        pager.adapter = dayAdapter
        val dayTabs = requireView().findViewById<TabLayout>(R.id.dayTabs)
        dayTabs.setTabTextColors(Color.WHITE, get<ConfigRepository>().selectedColor)
        TabLayoutMediator(dayTabs, pager) { tab, position ->
            tab.text = Localization.getByResName(listOf("lbl_yesterday", "lbl_today", "lbl_tomorrow")[position])
        }.attach()
        dayAdapter.programId = args.programId

        observeReminderAlert(mViewModel)
        mViewModel.viewEvent.observe(this, { event ->
            if (event is LiveTvViewEvent.ChannelDataLoaded) {
                channels = mViewModel.fillChannelListWithCurrentEpg(event.channelList)
                channelAdapter.channels = channels
                (channels.firstOrNull { it.id == args.channelId } ?: channels.firstOrNull())?.let { selectChannel(it, it.id == args.channelId && mViewModel.viewState.currentClickedChannel == null) }
            }
        })
        mViewModel.epgDays.observe(this, { days ->
            dayAdapter.pages = days
            val programmeDay = days.indexOfFirst { dayAdapter.indexOfProgramme(it.programmes) != null }
            // A new channel opens on today; the programme of the arguments opens its own day.
            if (programmeDay >= 0) pager.setCurrentItem(programmeDay, false)
            else if (days.all { it.programmes == null }) pager.setCurrentItem(1, false)
        })
        mViewModel.fetchData()
    }

    /**
     * play: the channel of the arguments (Watch, catch-up Play) also opens the player, as ChannelListFragment does;
     * only while no channel is selected, so a view recreated over the kept view model stays on the guide.
     */
    private fun selectChannel(channel: EpgChannel, play: Boolean = false) {
        openChannel(mViewModel, channel) {
            channels.forEach { it.isSelected = it === channel }
            channelAdapter.notifyDataSetChanged()
            mViewModel.fetchEpg(channel)
            if (play) findNavController().navigate(ChannelListFragmentDirections.toPictureInPictureLivePlayer()
                .setChannelId(channel.id).setProgramId(args.programId))
        }
    }
}

/** Shows a reminder that starts soon through MainActivity.showReminderDialog. */
fun Fragment.observeReminderAlert(viewModel: LiveTvViewModel) {
    viewModel.reminderAlert.observe(this, { reminder ->
        reminder?.let {
            viewModel.reminderAlert.value = null
            (requireActivity() as MainActivity).showReminderDialog(it.title, it.description, it.id, it.channelId, it.channelName)
        }
    })
}

/** Runs open for an unlocked channel; a locked one asks the parental PIN first. */
fun Fragment.openChannel(viewModel: LiveTvViewModel, channel: EpgChannel, open: () -> Unit) {
    LockVideoUtil().checkIfLocked(channel.isAdult, channel.rating) { locked ->
        if (locked) askPinThenOpen(viewModel.getParentalPin(), channel.isAdult, channel.rating, open) else open()
    }
}

/** The right PIN unlocks the adult flag and rating for a while and opens; a wrong one shows a snackbar. */
fun Fragment.askPinThenOpen(parentalPin: String?, isAdult: Boolean, rating: String?, open: () -> Unit) {
    PinCheckDialog(requireContext()).apply {
        setParentalPin(parentalPin)
        onSuccess {
            LockVideoUtil().setParentLockTempEnabled(isAdult, rating)
            open()
        }
        onFailure { view?.showSnackbar(Localization.getByResName("lbl_parental_control_wrong_pin")) }
    }.create().show()
}
