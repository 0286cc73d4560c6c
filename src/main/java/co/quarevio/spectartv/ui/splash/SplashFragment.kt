/*
 * Runs startup on the launch screen. SplashViewModel loads the config, and its callback sets the
 * toolbar logo from the branding data. For a signed-in user it then installs the side menu in
 * MainActivity and selects the menu's first item through the shared activity view model. A lost
 * connection shows a dialog whose retry calls retryConnection. The screen shows no toolbar and
 * locks the drawer.
 */
package co.quarevio.spectartv.ui.splash

import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.ui.activities.MainActivity
import co.quarevio.spectartv.ui.activities.MainActivityViewModel
import co.quarevio.spectartv.ui.base.BaseFragment
import co.quarevio.spectartv.utils.showNoConnectionDialog
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.inject

/** Stays under the first screen, so back from there finishes MainActivity. */
class SplashFragment : BaseFragment<SplashViewModel>() {

    override val mViewModel: SplashViewModel by viewModel()

    private val configRepository: ConfigRepository by inject()
    private val activityViewModel: MainActivityViewModel by sharedViewModel()

    override fun getLayout() = R.layout.fragment_splash

    override fun hasToolbar() = false

    override fun isDrawerMenuLocked() = true

    override fun setupView() {
        // The cast throws if this fragment is hosted outside MainActivity.
        val activity = requireActivity() as MainActivity
        mViewModel.errorConnectionMessage.observe(this) {
            requireContext().showNoConnectionDialog(configRepository.selectedColor) {
                mViewModel.retryConnection(requireContext())
            }
        }
        mViewModel.start({
            activity.updateToolbarImage(configRepository.appBrandingData?.appBrandingLogo)
        }) { menu ->
            activity.updateSideMenu(menu, true)
            // MainActivity routes it as a menu tap.
            menu.firstOrNull()?.let { activityViewModel.onMenuItemSelect(it) }
        }
    }
}
