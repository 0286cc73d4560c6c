/*
 * Shows the details of one EPG programme. setupView takes the programme from the navigation
 * arguments, or fetches it through the view model when only an id was given; both paths store it,
 * hand it to the view model and call bindView. bindView fills in the images and texts, wires the
 * back, share and play controls, and then offers either a reminder button or a watch-list button.
 * Reminder toggles go through the view model, whose events set the button state. Leaving by either
 * back path sends the current reminder flag to the previous screen as a fragment result.
 */
package co.quarevio.spectartv.ui.program_details

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import co.quarevio.spectartv.HomeNavGraphDirections
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.ChannelData
import co.quarevio.spectartv.data.model.EpgProgramme
import co.quarevio.spectartv.data.model.UserContent
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.extensions.getReminderFromToFormat
import co.quarevio.spectartv.extensions.hide
import co.quarevio.spectartv.extensions.isAfter
import co.quarevio.spectartv.extensions.setOnSafeClickListener
import co.quarevio.spectartv.extensions.setSelectorColor
import co.quarevio.spectartv.extensions.show
import co.quarevio.spectartv.extensions.showSnackbar
import co.quarevio.spectartv.ui.base.BaseFragment
import co.quarevio.spectartv.utils.Config
import co.quarevio.spectartv.utils.Localization
import co.quarevio.spectartv.utils.LoggerUtil
import co.quarevio.spectartv.utils.ShareUtil

import com.bumptech.glide.Glide

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent
import org.koin.core.inject

class ProgramDetailsFragment : BaseFragment<ProgramDetailsViewModel>(), KoinComponent {

    /**
     * Gives the loader colour used to tint the selected state of the reminder and watch-list
     * buttons.
     */
    private val configRepository: ConfigRepository by inject()

    /**
     * Null until setupView or the fetch callback fills it. All binding, sharing, catch-up and
     * watch-list calls read the programme from here.
     */
    var epgProgramme: EpgProgramme? = null
    /**
     * Filled when the channel lookup in getShareUrl returns.
     */
    var currentChannelData: ChannelData? = null
    private var reminderIcon: MenuItem? = null

    override val mViewModel: ProgramDetailsViewModel by viewModel()

    val navArgs: ProgramDetailsFragmentArgs by navArgs()

    override fun getLayout(): Int = R.layout.fragment_program_details

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LoggerUtil().log(LoggerUtil.LOG.INFO, "Screen view: EPG Details")
    }

    /**
     * The observers are registered before any data is bound, so reminder events can reach the
     * button. A programme in the arguments takes precedence over an id. With neither, nothing is
     * bound and the screen keeps its layout defaults.
     */
    override fun setupView() {
        initObservers()
        navArgs.epgProgramme?.let { programme ->
            epgProgramme = programme
            mViewModel.setData(programme)
            bindView()
        }
        if (navArgs.epgProgramme == null) {
            navArgs.epgId?.let {
                mViewModel.fetchEpgDataWithReminder(it) { programme ->
                    epgProgramme = programme
                    mViewModel.setData(programme)
                    bindView()
                }
            }
        }
    }


    /**
     * Looks up the programme's channel data rather than a URL. For flavours other than the six
     * listed, it shows the share button again when the lookup returns.
     */
    private fun getShareUrl() {
        epgProgramme?.epgAttributes?.channel?.let {
            mViewModel.getCurrentChannelData(it) { channelData ->
                if (!Config.isMoviemix() && !Config.isRTSSVOD() && !Config.isCgt() && !Config.isNeon() && !Config.isTouch() && !Config.isDigitAlb()) {
                    view!!.findViewById<View>(R.id.shareButton).show()
                }
                this.currentChannelData = channelData
            }
        }
    }

    /**
     * The logo is resolved from the programme's channel id, which may be null.
     */
    private fun setChannelImage() {
        Glide.with(requireContext())
            .load(mViewModel.getChannelImage(epgProgramme?.epgAttributes?.channel))
            .into(view?.findViewById<ImageView>(R.id.eventChannelImage)!!)
    }

    private fun bindView() {
        // The channel data for sharing is looked up only when no share URL came with the
        // arguments, once the programme is known.
        if (navArgs.shareUrl == null) {
            getShareUrl()
        }
        setChannelImage()
        setupReminderOrWatchListView()
        // The reminder result is set before navigating up, so the previous screen receives it.
        view!!.findViewById<View>(R.id.backButton).setOnSafeClickListener {
            sendReminderBack()
            findNavController().navigateUp()
        }
        view!!.findViewById<View>(R.id.shareButton).setOnSafeClickListener {
            // The programme id is appended as a query string. For example, a share URL of
            // ".../live" becomes ".../live?program_id=42". Without one in the arguments, the
            // config's share URL is used; with neither, nothing is shared.
            (navArgs.shareUrl ?: get<UserRepository>().userConfigData?.variables?.shareUrl)?.let {
                ShareUtil.shareUrl(requireActivity(), it + "?program_id=" + epgProgramme?.epgAttributes?.id)
            }
        }
        // The share button is shown at once for flavours outside the listed ones, without waiting
        // for the channel lookup.
        if (!Config.isMoviemix() && !Config.isRTSSVOD() && !Config.isCgt() && !Config.isNeon() && !Config.isTouch() && !Config.isDigitAlb()) {
            view!!.findViewById<View>(R.id.shareButton).show()
        }
        view!!.findViewById<View>(R.id.playIcon).setOnSafeClickListener {
            epgProgramme?.let { openCatchup(it) }
        }

        // The programme image is looked up by programme id and loaded as a bitmap.
        epgProgramme?.run {
            Glide.with(requireContext())
                .asBitmap()
                .load(mViewModel.getCompressedImage(epgAttributes?.id))
                .into(view?.findViewById<ImageView>(R.id.eventImage)!!)
            view!!.findViewById<TextView>(R.id.eventTitle).text = title
            // Builds one "from–to" string from the start and stop values.
            view!!.findViewById<TextView>(R.id.eventTime).text = epgAttributes?.start.getReminderFromToFormat(epgAttributes?.stop)
            view!!.findViewById<TextView>(R.id.eventDescription).text = desc
        }
    }

    /**
     * Both buttons are hidden first, so at most one ends up visible. When isAfter holds for the
     * start, the reminder view is used. Otherwise the watch-list view is used only if catchup is
     * "1" and catch-up is enabled for the channel. If neither holds, both buttons stay hidden and
     * the play icon keeps its layout state.
     */
    private fun setupReminderOrWatchListView() {
        view!!.findViewById<View>(R.id.myReminderButton).hide()
        view!!.findViewById<View>(R.id.myContentButton).hide()
        if (epgProgramme?.epgAttributes?.start.isAfter()) {
            setupReminderView()
        } else if (epgProgramme?.catchup?.value == "1" && epgProgramme?.isCatchupForChannelEnabled == true){
            setupWatchListView()
        }
    }

    /**
     * The play icon is shown for every flavour. The Cgt, Touch and DigitAlb flavours return before
     * any watch-list button is set up.
     */
    private fun setupWatchListView() {
        view!!.findViewById<View>(R.id.playIcon).show()
        if (Config.isCgt() || Config.isTouch() || Config.isDigitAlb()) {
            return
        }
        // The button stays hidden until the status arrives. Its selected state then mirrors
        // whether the programme is already on the watch list.
        getWatchListStatus(epgProgramme?.epgAttributes?.id) {
            view!!.findViewById<View>(R.id.myContentButton).show()
            view!!.findViewById<ImageView>(R.id.myContentButton).setSelectorColor(
                configRepository.getLoaderColor(),
                ContextCompat.getColor(requireContext(), R.color.white)
            )
            view!!.findViewById<ImageView>(R.id.myContentButton).isSelected = it
            view!!.findViewById<View>(R.id.myContentButton).setOnSafeClickListener {
                // The selection is read at click time, so each tap acts on the state left by the
                // previous add or remove callback.
                val selected = view?.findViewById<ImageView>(R.id.myContentButton)!!.isSelected
                addOrRemoveFromWatchlist(selected)
            }
        }
    }

    /**
     * A reminder programme cannot be played, so the play icon is hidden. The Cgt flavour shows no
     * reminder button at all.
     */
    private fun setupReminderView() {
        view!!.findViewById<View>(R.id.playIcon).hide()
        if (Config.isCgt()) {
            return
        }
        view!!.findViewById<View>(R.id.myReminderButton).show()
        view!!.findViewById<ImageView>(R.id.myReminderButton).setSelectorColor(
            configRepository.getLoaderColor(),
            ContextCompat.getColor(requireContext(), R.color.white)
        )
        view!!.findViewById<ImageView>(R.id.myReminderButton).isSelected = epgProgramme?.reminder == true
        view!!.findViewById<View>(R.id.myReminderButton).setOnSafeClickListener {
            // The click does not change the selection itself. The ReminderCreate or ReminderDelete
            // event handled in initObservers updates it.
            createOrDeleteReminder(view!!.findViewById<ImageView>(R.id.myReminderButton).isSelected)
        }
    }

    /**
     * Both ids are required. Removing also needs the stored watch-list entry id; if any of these
     * is missing, the call does nothing. The button flips only inside the success callbacks, so a
     * failed request leaves the button unchanged.
     */
    private fun addOrRemoveFromWatchlist(selected: Boolean) {
        val channelId = epgProgramme?.epgAttributes?.channel ?: return
        val programId = epgProgramme?.epgAttributes?.id ?: return
        if (selected) {
            val watchListId = getWatchListData()?.id ?: return
            mViewModel.removeFromWatchList(watchListId) {
                view!!.findViewById<ImageView>(R.id.myContentButton).isSelected = false
                view!!.findViewById<View>(R.id.vodRootView).showSnackbar(Localization.getByResName("lbl_watchlist_removed"))
            }
        } else {
            mViewModel.addToWatchList(channelId, programId) {
                view!!.findViewById<ImageView>(R.id.myContentButton).isSelected = true
                view!!.findViewById<View>(R.id.vodRootView).showSnackbar(Localization.getByResName("lbl_watchlist_added"))
            }
        }
    }

    /**
     * Forwards the view model's on-watch-list flag to the caller unchanged.
     */
    private fun getWatchListStatus(programId: String?, function: (Boolean) -> Unit) {
        mViewModel.getUserContentList(programId) { isOnWatchList ->
            function(isOnWatchList)
        }
    }

    private fun initObservers() {
        // Tied to the view lifecycle, and it reaches the button through null-safe calls, so events
        // after the view is gone are ignored.
        mViewModel.viewEvent.observe(viewLifecycleOwner) { event ->
            when (event) {
                is ProgramDetailsEvent.ReminderCreate -> view?.findViewById<ImageView>(R.id.myReminderButton)?.isSelected = true
                is ProgramDetailsEvent.ReminderDelete -> view?.findViewById<ImageView>(R.id.myReminderButton)?.isSelected = false
            }
        }
    }

    /**
     * A selected button means a reminder already exists, so the tap deletes it; otherwise the tap
     * creates one.
     */
    private fun createOrDeleteReminder(isChecked: Boolean) {
        if (isChecked) mViewModel.deleteReminder()
        else mViewModel.createReminder()
    }

    /**
     * Opens live TV for this programme and its channel, with isFromPIP set to true.
     */
    private fun openCatchup(epgProgramme: EpgProgramme) {
        findNavController().navigate(
            HomeNavGraphDirections.toLiveTvFragment()
                .setProgramId(epgProgramme.epgAttributes?.id)
                .setChannelId(epgProgramme.epgAttributes?.channel)
                .setIsFromPIP(true)
        )
    }

    override fun hasToolbar(): Boolean = false

    private fun sendReminderBack() {
        mViewModel.setDataForBack()
        // setDataForBack runs first so that viewState.reminder is current when the bundle under
        // "reminder" is built.
        setFragmentResult("PROGRAM_DETAILS_TO_BACK", bundleOf("reminder" to mViewModel.viewState.reminder))
    }

    /**
     * Supplies the entry id that addOrRemoveFromWatchlist needs to remove the programme.
     */
    private fun getWatchListData(): UserContent? = mViewModel.viewState.watchListData
    /**
     * System back sends the same reminder result as the on-screen back button.
     */
    override fun onBackPress() {
        sendReminderBack()
        super.onBackPress()
    }

}
