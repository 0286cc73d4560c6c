/*
 * Loads the Live TV data. fetchData requests the now-playing EPG first and then the channel list,
 * maps each entry to EpgChannel, stores the list in viewState and emits ChannelDataLoaded.
 * fillChannelListWithCurrentEpg later joins the two lists by channel id. fetchEpg publishes three
 * loading day pages and fills each one as its request returns, dropping answers for a channel that
 * is no longer selected. checkForReminders scans viewState.reminderList for one that starts soon
 * and posts it to reminderAlert.
 */
package co.quarevio.spectartv.ui.live

import androidx.lifecycle.MutableLiveData
import co.quarevio.spectartv.data.model.CurrentEpg
import co.quarevio.spectartv.data.model.EpgChannel
import co.quarevio.spectartv.data.model.EpgProgramme
import co.quarevio.spectartv.data.model.Reminder
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.ui.base.BaseViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

// One subclass only: ChannelListFragment's `when` over it has no else branch.
sealed class LiveTvViewEvent {
    /**
     * Carries the mapped channel list to the fragment.
     */
    class ChannelDataLoaded(val channelList: List<EpgChannel>) : LiveTvViewEvent()
}

/** One EPG day page: day offset from today (-1, 0, 1) and its programmes, null while loading. */
data class ViewPagerData(val day: Int, val programmes: List<EpgProgramme>? = null)

class LiveTvViewModel(private val userRepository: UserRepository) : BaseViewModel() {

    val viewEvent = MutableLiveData<LiveTvViewEvent>()
    val viewState = LiveTVViewState()
    /** A reminder starting within 5 minutes; the observer shows it and sets null. */
    val reminderAlert = MutableLiveData<Reminder?>()
    val epgDays = MutableLiveData<List<ViewPagerData>>()
    /**
     * Kept between fetchData and fillChannelListWithCurrentEpg; until the first response it is
     * empty, so every channel gets a null currentlyPlayingEpg.
     */
    private var epgNow = listOf<EpgProgramme>()

    fun fetchData() {
        // Chained so that epgNow is set before ChannelDataLoaded fires. If this first call fails,
        // the channel list is never requested; a retry replays this outer call.
        safeRepositoryApiCall({ userRepository.epgNowRequest() }) { now ->
            epgNow = now.body().orEmpty()
            safeRepositoryApiCall({ userRepository.channelListRequest() }) { response ->
                val list = response.body().orEmpty().map {
                    EpgChannel(it.id, it.title, it.channelGroupId, it.channelGroup, it.isAdult, it.rating, it.audioOnly, it.liveImage, it.catchup)
                }
                viewState.channelData = list
                viewEvent.value = LiveTvViewEvent.ChannelDataLoaded(list)
            }
        }
        // Runs alongside the EPG chain rather than after it, with an empty callback.
        fetchReminders { }
    }

    fun fetchReminders(callback: () -> Unit) {
        // ReminderListCallback serves as the success handler, so it is a function of the response.
        safeRepositoryApiCall({ userRepository.reminderList() }, ReminderListCallback(callback, this))
    }

    fun fillChannelListWithCurrentEpg(list: List<EpgChannel>): List<EpgChannel> = list.map { channel ->
        val now = epgNow.firstOrNull { it.epgAttributes?.channel == channel.id }
        // copy builds new channels, and the list passed in is left unchanged.
        channel.copy(currentlyPlayingEpg = now?.let {
            CurrentEpg(it.epgAttributes?.id, it.title, it.epgAttributes?.start, it.epgAttributes?.stop)
        })
    }

    /**
     * Null when there is no profile data or it has no PIN.
     */
    fun getParentalPin(): String? = userRepository.getUserProfileData()?.pinCode

    fun checkForReminders() {
        // Start times are parsed as UTC. Example: a start 3 minutes from now gives 180000 ms,
        // inside 0..300000, so the reminder alerts; a start already past gives a negative value
        // and is skipped.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val now = System.currentTimeMillis()
        // Only the first reminder inside the window is posted.
        viewState.reminderList?.firstOrNull { reminder ->
            reminder.start?.let { format.parse(it).time - now in 0L..5 * 60_000L } == true
        }?.let { reminderAlert.value = it }
    }

    /** Loads yesterday, today and tomorrow of the channel into epgDays. */
    fun fetchEpg(channel: EpgChannel) {
        // Set before the requests so each callback can tell whether its channel is still the
        // selected one.
        viewState.currentClickedChannel = channel
        // Three pages for days -1, 0 and 1, each with null programmes, so every page shows
        // progress.
        viewState.viewPagerData = (-1..1).map { ViewPagerData(it) }
        epgDays.value = viewState.viewPagerData
        // The three requests run in parallel and may return in any order; each one replaces only
        // its own day.
        for (day in -1..1) {
            safeRepositoryApiCall({ userRepository.epgRequest(channel.id, day) }) { response ->
                if (viewState.currentClickedChannel === channel) {
                    // Stamps each programme with the channel's catchup flag.
                    val programmes = response.body().orEmpty().onEach { it.isCatchupForChannelEnabled = channel.catchup }
                    // Rebuilt from the current state so days that arrived earlier are kept.
                    // Example: if day 0 arrives first, the pages become [-1 null, 0 list, 1 null].
                    viewState.viewPagerData = viewState.viewPagerData?.map { if (it.day == day) ViewPagerData(day, programmes) else it }
                    epgDays.value = viewState.viewPagerData
                }
            }
        }
    }
}
