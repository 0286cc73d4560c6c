/*
 * Runs the screen where the user types a registration code to activate a device. The button
 * handler checks the input, then the `maxAllowed` navigation argument, and only then passes the
 * code to `SettingsViewModel.activateDevice`. A successful activation opens a dialog whose close
 * button navigates back. Connection and error messages from the view model are observed separately
 * and shown as branded dialogs, all tinted with the repository's selected colour.
 */
package co.quarevio.spectartv.ui.settings

import android.app.AlertDialog
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.navArgs
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.extensions.hide
import co.quarevio.spectartv.extensions.setOnSafeClickListener
import co.quarevio.spectartv.extensions.showDialogWithBranding
import co.quarevio.spectartv.ui.base.BaseFragment
import co.quarevio.spectartv.utils.Config
import co.quarevio.spectartv.utils.Localization
import co.quarevio.spectartv.utils.LoggerUtil
import co.quarevio.spectartv.utils.showNoConnectionDialog
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent
import org.koin.core.inject

class ActivateDeviceFragment : BaseFragment<SettingsViewModel>(), KoinComponent {

    override val mViewModel: SettingsViewModel by viewModel()

    private val configRepository: ConfigRepository by inject()

    /**
     * Navigation arguments for this screen. Only `maxAllowed` is read, and it blocks activation
     * when true.
     */
    private val args: ActivateDeviceFragmentArgs by navArgs()

    /**
     * Observers are registered before any click can start a request, so a failure reported by the
     * view model always has a listener.
     */
    override fun setupView() {
        initObservers()
        setToolbarTitle(Localization.getByResName("lbl_smart_tv_activation"))

        // Setup activate device
        view?.findViewById<TextView>(R.id.activeDeviceTitle)?.text = Localization.getByResName("lbl_activate_description")
        view?.findViewById<TextView>(R.id.activeDeviceButton)?.text = Localization.getByResName("lbl_activate_password")
        view?.findViewById<View>(R.id.activeDeviceButton)?.setOnSafeClickListener {
            LoggerUtil().log(LoggerUtil.LOG.DEBUG, "Event: Activating device")
            // An empty field is checked first, so even when `maxAllowed` is true the user sees the
            // missing-code dialog. A code made only of spaces has a non-zero length and passes
            // this check.
            if (view?.findViewById<EditText>(R.id.activeDeviceNumber)?.length() == 0) {
                showNoTypeCodeDialog()
            } else {
                if (args.maxAllowed) {
                    showMaxAllowedDialog()
                    // Returns from the click lambda only, so no activation request is sent.
                    return@setOnSafeClickListener
                }

                // If the view or field cannot be found, an empty string is sent instead of
                // stopping.
                val regCode = view?.findViewById<EditText>(R.id.activeDeviceNumber)?.text?.toString() ?: ""
                // The callback only opens the success dialog. Errors arrive through the
                // `errorMessage` observer set up in `initObservers`.
                mViewModel.activateDevice(regCode) {
                    onDeviceActivated()
                }
            }
        }

        view?.findViewById<EditText>(R.id.activeDeviceNumber)?.setOnFocusChangeListener { _, hasFocus ->
            if(hasFocus){
                // Scrolls the container down by 150 pixels when the code field gains focus.
                view?.findViewById<NestedScrollView>(R.id.scrollView)?.scrollBy(0,150)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_activate_device
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LoggerUtil().log(LoggerUtil.LOG.INFO, "Screen view: Device activation")
        // The button background and the icon are tinted directly from
        // `configRepository.selectedColor`, which every dialog here also uses.
        view.findViewById<TextView>(R.id.activeDeviceButton)?.background?.setTint(configRepository.selectedColor)
        view.findViewById<ImageView>(R.id.smartTvActivationIcon)?.setColorFilter(configRepository.selectedColor)
        // Config.isCgt() hides the icon after it has been tinted.
        if (Config.isCgt()) {
            view.findViewById<View>(R.id.smartTvActivationIcon)?.hide()
        }
    }

    override fun getToolbarLeftIcon(): Int? = R.drawable.ic_back

    override fun onLeftToolbarIconClick() {
        onBackPress()
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    private fun showNoTypeCodeDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(Localization.getByResName("lbl_error"))
        builder.setMessage(Localization.getByResName("lbl_activate_description"))
        builder.setPositiveButton(Localization.getByResName("lbl_close")) { _, _ -> }
        builder.showDialogWithBranding(configRepository.selectedColor)
    }

    /**
     * This dialog cannot be cancelled, so the user must press close, which leaves the screen. Its
     * message is a fixed literal and is not looked up through `Localization`.
     */
    private fun showMaxAllowedDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setCancelable(false)
        builder.setTitle(Localization.getByResName("lbl_smart_tv_activation"))
        builder.setMessage("Nije dozvoljeno aktivirati više uređaja!")
        builder.setPositiveButton(Localization.getByResName("lbl_close")) { _, _ -> onBackPress() }
        builder.showDialogWithBranding(configRepository.selectedColor)
    }

    /**
     * This dialog also cannot be cancelled, and closing it navigates back, so the screen is left
     * after a successful activation.
     */
    private fun onDeviceActivated() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setCancelable(false)
        builder.setTitle(Localization.getByResName("lbl_smart_tv_activation"))
        builder.setMessage(Localization.getByResName("lbl_success"))
        builder.setPositiveButton(Localization.getByResName("lbl_close")) { _, _ -> onBackPress() }
        builder.showDialogWithBranding(configRepository.selectedColor)
    }

    private fun initObservers() {
        with(mViewModel) {
            // Each connection error opens a dialog whose retry action calls `retryConnection` with
            // the current context.
            errorConnectionMessage.observe(viewLifecycleOwner) {
                requireContext().showNoConnectionDialog(configRepository.selectedColor) {
                    mViewModel.retryConnection(requireContext())
                }
            }
            // The error is logged and shown as it was received. The close button only dismisses
            // the dialog and leaves the user on this screen.
            errorMessage.observe(viewLifecycleOwner) {
                LoggerUtil().log(LoggerUtil.LOG.ERROR, "Failed to activate device - $it")
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle(Localization.getByResName("lbl_error"))
                builder.setMessage(it)
                builder.setPositiveButton(Localization.getByResName("lbl_close")) { _, _ -> }
                builder.showDialogWithBranding(configRepository.selectedColor)
            }
        }
    }

    override fun isDrawerMenuLocked() = true

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPress()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun isImageAsToolbarTitle() = false
}
