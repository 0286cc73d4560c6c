/*
 * Lists the episodes of the series passed as an argument. fetchEpisodes fills the episodes
 * LiveData, and its observer hands each list to SeasonAdapter.
 */
package co.quarevio.spectartv.ui.vod

import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.R
import co.quarevio.spectartv.ui.base.BaseFragment
import co.quarevio.spectartv.ui.vod.adapter.SeasonAdapter

import org.koin.androidx.viewmodel.ext.android.viewModel

/** A series' episodes; a tap plays the episode. */
class SeasonFragment : BaseFragment<VodViewModel>() {

    override val mViewModel: VodViewModel by viewModel()
    private val args: SeasonFragmentArgs by navArgs()

    override fun getLayout() = R.layout.fragment_season

    override fun getToolbarLeftIcon() = R.drawable.ic_back

    override fun onLeftToolbarIconClick() = onBackPress()

    override fun hasToolbar() = true

    override fun isDrawerMenuLocked() = true

    override fun isImageAsToolbarTitle() = false

    override fun setupView() {
        setToolbarTitle(args.series.title.orEmpty())
        // Episodes open as unlocked with no PIN, so no parental check runs from this screen.
        val seasonAdapter = SeasonAdapter(null) { openVodItem(it, false, null, mViewModel) }
        view?.findViewById<RecyclerView>(R.id.episodeList)?.adapter = seasonAdapter
        mViewModel.episodes.observe(this) { seasonAdapter.notifyItemChange(it) }
        // A series without an id fetches nothing, so the list stays empty.
        args.series.id?.let { mViewModel.fetchEpisodes(it) }
    }
}
