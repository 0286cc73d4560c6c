/*
 * Shows one category's catalog. fetchVodRows fills vodRows, and each emission replaces the list's
 * adapter with a new VodCatalogListAdapter. This fragment is that adapter's click listener: an
 * item opens through openVodItem with the stored parental PIN, and show all navigates with the
 * whole row's data.
 */
package co.quarevio.spectartv.ui.vod

import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.HomeNavGraphDirections
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.VodRowData
import co.quarevio.spectartv.data.model.VodRowItem
import co.quarevio.spectartv.ui.base.BaseFragment
import co.quarevio.spectartv.ui.vod.adapter.VodCatalogClickListener
import co.quarevio.spectartv.ui.vod.adapter.VodCatalogListAdapter

import org.koin.androidx.viewmodel.ext.android.viewModel

/** The VOD (and PGP) catalog of one category: one row per VodRowData. */
class VodFragment : BaseFragment<VodViewModel>(), VodCatalogClickListener {

    override val mViewModel: VodViewModel by viewModel()
    private val args: VodFragmentArgs by navArgs()

    override fun getLayout() = R.layout.fragment_vod

    override fun getToolbarLeftIcon() = R.drawable.ic_side_menu

    override fun hasToolbar() = true

    override fun setupView() {
        mViewModel.vodRows.observe(this) {
            // Each emission installs a fresh adapter, so every row is rebuilt.
            view?.findViewById<RecyclerView>(R.id.vodList)?.adapter = VodCatalogListAdapter(it, this)
        }
        // A null categoryId goes to the request as it is.
        mViewModel.fetchVodRows(args.categoryId)
    }

    override fun onVideoClicked(video: VodRowItem, isItemLocked: Boolean) {
        openVodItem(video, isItemLocked, mViewModel.getParentalPin(), mViewModel)
    }

    override fun onShowAll(vodRowData: VodRowData) {
        findNavController().navigate(HomeNavGraphDirections.toShowAllFragment(vodRowData))
    }
}
