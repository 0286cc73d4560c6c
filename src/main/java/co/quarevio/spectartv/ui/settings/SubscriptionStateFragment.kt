/*
 * Fills four text views from the stored user profile without making any request: the packages
 * label (also used as the toolbar title), the package names, the expiry label and the expiry date.
 * Both value views fall back to "-" when their data is absent.
 */
package co.quarevio.spectartv.ui.settings

import android.widget.TextView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.extensions.getDateFormat
import co.quarevio.spectartv.ui.base.BaseFragment
import co.quarevio.spectartv.utils.Localization
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The subscriber's packages and the subscription's expiry date, from the stored profile. */
class SubscriptionStateFragment : BaseFragment<SettingsViewModel>() {

    override val mViewModel: SettingsViewModel by viewModel()

    override fun getLayout() = R.layout.fragment_subscription_state

    override fun getToolbarLeftIcon(): Int? = R.drawable.ic_side_menu

    override fun hasToolbar() = true

    override fun isImageAsToolbarTitle() = false

    override fun setupView() {
        val label = Localization.getByResName("lbl_subscriber_packages")
        setToolbarTitle(label)
        val profile = mViewModel.getUserProfile()
        view?.run {
            findViewById<TextView>(R.id.packagesLabel).text = label
            findViewById<TextView>(R.id.packages).text =
                profile?.userPackages?.userPackage?.mapNotNull { it.name }?.joinToString() ?: "-"
            findViewById<TextView>(R.id.expirationLabel).text = Localization.getByResName("lbl_subscription_expiration")
            // Shows "-" when there is no profile or expiry date.
            findViewById<TextView>(R.id.expirationDate).text = profile?.subscriptionExpirationDate?.getDateFormat() ?: "-"
        }
    }
}
