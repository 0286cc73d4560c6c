/*
 * Lists the account's active devices and lets the user remove any device except the current one.
 * `setupView` creates the adapter, then `fetchData` loads the list from `SettingsViewModel` and
 * hands it to the adapter together with the current device's UUID. Tapping a row goes to
 * `removeDevice`, which asks for confirmation first. The row is dropped from the adapter only
 * after the view model's remove callback runs.
 */
package co.quarevio.spectartv.ui.settings

import android.app.AlertDialog
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.DeviceInstallation
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.extensions.showDialogWithBranding
import co.quarevio.spectartv.ui.base.BaseFragment
import co.quarevio.spectartv.ui.settings.adapter.ActiveDeviceAdapter
import co.quarevio.spectartv.utils.Localization
import co.quarevio.spectartv.utils.LoggerUtil
import co.quarevio.spectartv.utils.showNoConnectionDialog
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent
import org.koin.core.inject

class ActiveDeviceFragment : BaseFragment<SettingsViewModel>(), KoinComponent {

    override val mViewModel: SettingsViewModel by viewModel()
    private val configRepository: ConfigRepository by inject()
    /**
     * Created in `setupView`. Callbacks reach it through safe calls, so they do nothing if it has
     * not been created yet.
     */
    private var activeDeviceAdapter: ActiveDeviceAdapter? = null


    override fun setupView() {
        setToolbarTitle(Localization.getByResName("lbl_active_devices"))
        initObservers()
        view?.findViewById<RecyclerView>(R.id.activeDeviceList)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Each row's click hands its `DeviceInstallation` to `removeDevice`.
            activeDeviceAdapter = ActiveDeviceAdapter { device ->
                removeDevice(device)
            }
            adapter = activeDeviceAdapter
        }

        // Runs after the adapter is assigned, so the fetch callback has an adapter to update.
        fetchData()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_active_device
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LoggerUtil().log(LoggerUtil.LOG.INFO, "Screen view: Active devices")
    }

    private fun fetchData() {
        mViewModel.fetchDeviceList {
            // The current UUID is passed along with the list, so the adapter can tell which entry
            // is this device.
            activeDeviceAdapter?.notifyDataChanged(it, mViewModel.getCurrentDeviceUuid())
        }
    }

    private fun initObservers() {
        with(mViewModel) {
            errorConnectionMessage.observe(viewLifecycleOwner) {
                requireContext().showNoConnectionDialog(configRepository.selectedColor) {
                    mViewModel.retryConnection(requireContext())
                }
            }
        }
    }

    /**
     * A device with a null `id`, or with the same `uuid` as this device, is ignored without any
     * dialog. This means the current device can never be removed from this screen.
     */
    private fun removeDevice(device: DeviceInstallation) {
        device.id?.let { deviceId ->
            if (device.uuid != mViewModel.getCurrentDeviceUuid()) {
                LoggerUtil().log(LoggerUtil.LOG.DEBUG, "Event: Delete active device")
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle(Localization.getByResName("lbl_active_devices"))
                builder.setMessage(Localization.getByResName("active_devices_confirmation"))
                builder.setPositiveButton(Localization.getByResName("lbl_popup_confirm_btn_ok")) { _, _ ->
                    mViewModel.removeDevice(deviceId) {
                        activeDeviceAdapter?.removeData(device)
                    }
                }
                builder.setNegativeButton(Localization.getByResName("lbl_popup_confirm_btn_cancel")) { _, _ -> }
                builder.showDialogWithBranding(configRepository.selectedColor)
            }
        }
    }

    override fun isDrawerMenuLocked() = true

    override fun isImageAsToolbarTitle() = false

    override fun getToolbarLeftIcon(): Int? = R.drawable.ic_back

    override fun onLeftToolbarIconClick() {
        onBackPress()
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The home item uses `navigateUp` on the nav controller, while the toolbar's left
                // icon uses `onBackPress`.
                findNavController().navigateUp()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }
}
