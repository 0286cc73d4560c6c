/*
 * Shows every item of one catalog row, passed as a navigation argument, in a grid whose adapter
 * uses the row's template id. Loading runs in order: fetchPurchaseContent runs first, and its
 * callback starts fetchVodData, whose VodDataLoaded event fills the adapter. A tapped item opens
 * through openVodItem, using the parental PIN from this screen's view model and a separate
 * VodViewModel for the navigation.
 */
package co.quarevio.spectartv.ui.showall

import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.VodRowItem
import co.quarevio.spectartv.ui.base.BaseFragment
import co.quarevio.spectartv.ui.showall.adapter.VodShowAllAdapter
import co.quarevio.spectartv.ui.vod.VodViewModel
import co.quarevio.spectartv.ui.vod.openVodItem

import org.koin.androidx.viewmodel.ext.android.viewModel

/** All items of one catalog row in a grid. */
class ShowAllFragment : BaseFragment<ShowAllViewModel>() {

    override val mViewModel: ShowAllViewModel by viewModel()
    private val vodViewModel: VodViewModel by viewModel()
    private val args: ShowAllFragmentArgs by navArgs()

    override fun getLayout() = R.layout.fragment_show_all

    override fun getToolbarLeftIcon() = R.drawable.ic_back

    override fun onLeftToolbarIconClick() = onBackPress()

    override fun hasToolbar() = true

    override fun isDrawerMenuLocked() = true

    override fun isImageAsToolbarTitle() = false

    override fun setupView() {
        setToolbarTitle(args.vodRowData.vodTitle.orEmpty())
        val showAllAdapter = VodShowAllAdapter(args.vodRowData.templateId) { video, isItemLocked ->
            openVodItem(video, isItemLocked, mViewModel.getParentalPin(), vodViewModel)
        }
        view?.findViewById<RecyclerView>(R.id.showAllList)?.adapter = showAllAdapter
        mViewModel.viewEvent.observe(this) {
            // A null video list reaches the adapter as null.
            if (it is ShowAllViewEvent.VodDataLoaded) showAllAdapter.notifyDataChanged(it.vodData.videoList?.toMutableList<VodRowItem?>())
        }
        // Row data is requested only from the callback of the purchase load.
        mViewModel.fetchPurchaseContent { mViewModel.fetchVodData(args.vodRowData) }
    }
}
