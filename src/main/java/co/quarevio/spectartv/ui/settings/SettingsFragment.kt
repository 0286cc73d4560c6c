/*
 * Runs the settings screen as a two-row list built by SettingsAdapter and handles that list's
 * SettingsListener callbacks. Every profile change goes through save or setParentalControl to
 * SettingsViewModel. Its completion callback calls rebind, which reloads the stored profile into
 * the adapter so both rows redraw. Picker settings open a single-choice dialog that pairs stored
 * values with display names by index. Device activation first fetches the device list, so the next
 * screen knows whether the account has reached its device limit.
 */
package co.quarevio.spectartv.ui.settings

import android.app.AlertDialog
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.HomeNavGraphDirections
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.Language
import co.quarevio.spectartv.data.model.UserProfile
import co.quarevio.spectartv.data.model.getLanguageList
import co.quarevio.spectartv.data.model.getParentalControlList
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.extensions.showDialogWithBranding
import co.quarevio.spectartv.extensions.showSnackbar
import co.quarevio.spectartv.ui.base.BaseFragment
import co.quarevio.spectartv.ui.settings.adapter.SettingsAdapter
import co.quarevio.spectartv.ui.settings.adapter.SettingsListener
import co.quarevio.spectartv.utils.Localization
import co.quarevio.spectartv.utils.showNoConnectionDialog
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.inject

class SettingsFragment : BaseFragment<SettingsViewModel>(), SettingsListener {

    override val mViewModel: SettingsViewModel by viewModel()
    private val configRepository: ConfigRepository by inject()
    private val args: SettingsFragmentArgs by navArgs()
    private val settingsAdapter = SettingsAdapter(this)

    override fun getLayout() = R.layout.fragment_settings

    override fun getToolbarLeftIcon(): Int? = R.drawable.ic_side_menu

    override fun hasToolbar() = true

    override fun isImageAsToolbarTitle() = false

    override fun setupView() {
        setToolbarTitle(args.title)
        mViewModel.errorMessage.observe(this) { view?.showSnackbar(it) }
        // A lost connection shows a dialog whose retry calls retryConnection with the current
        // context.
        mViewModel.errorConnectionMessage.observe(this) {
            requireContext().showNoConnectionDialog(configRepository.selectedColor) {
                mViewModel.retryConnection(requireContext())
            }
        }
        view?.findViewById<RecyclerView>(R.id.settingsList)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = settingsAdapter
        }
        // Seeds the rows from the stored profile; later changes arrive through rebind.
        settingsAdapter.userProfile = mViewModel.getUserProfile()
    }

    override fun openActiveDevices() {
        findNavController().navigate(HomeNavGraphDirections.toActiveDeviceFragment())
    }

    override fun openDeviceActivation() {
        mViewModel.fetchDeviceList { devices ->
            val max = mViewModel.getUserProfile()?.maxAllowedDevices?.toIntOrNull() ?: Int.MAX_VALUE
            findNavController().navigate(
                HomeNavGraphDirections.toActivateDeviceFragment().setMaxAllowed(devices.size >= max)
            )
        }
    }

    override fun openRating(userProfile: UserProfile) {
        val ratings = mViewModel.userConfigData.getParentalControlList()
        // The ratings serve as both the stored values and the labels.
        showPicker("lbl_rating", "rating", ratings, ratings, userProfile.rating)
    }

    override fun parentalControlSwitch(enabled: Boolean) {
        mViewModel.setParentalControl(enabled) { rebind() }
    }

    override fun onNotificationSwitch(isChecked: Boolean) {
        // Switch states are saved as the strings "1" and "0".
        save("push_notifications", if (isChecked) "1" else "0")
    }

    override fun onUseMobileDataSwitch(isChecked: Boolean) {
        save("use_mobile_networks", if (isChecked) "1" else "0")
    }

    override fun onLanguageClick(userProfile: UserProfile) {
        pickLanguage("lbl_gui_language", "application_language", mViewModel.userConfigData.getLanguageList(), userProfile.applicationLanguage)
    }

    override fun onCaptionLanguageClick(userProfile: UserProfile) {
        pickLanguage("lbl_subtitles_language", "caption_language", mViewModel.userConfigData?.captionLanguages?.language, userProfile.captionLanguage)
    }

    override fun onAudioLanguageClick(userProfile: UserProfile) {
        pickLanguage("lbl_audio", "audio_language", mViewModel.userConfigData?.audioLanguages?.language, userProfile.audioLanguage)
    }

    private fun pickLanguage(label: String, field: String, languages: List<Language>?, current: String?) {
        // Values are language codes. A language without a name is labelled by its code, so both
        // lists keep the same length and order.
        showPicker(label, field, languages?.map { it.code }, languages?.map { it.name ?: it.code }, current)
    }

    /** Single-choice list of [names]; the picked entry's value is saved as [field]. */
    private fun showPicker(label: String, field: String, values: List<String>?, names: List<String>?, current: String?) {
        // No dialog opens when the config lacks the list.
        if (values == null || names == null) return
        // indexOf yields -1 when current is null or not in the list, so no entry starts checked.
        AlertDialog.Builder(requireContext())
            .setTitle(Localization.getByResName(label))
            .setSingleChoiceItems(names.toTypedArray(), values.indexOf(current)) { dialog, which ->
                dialog.dismiss()
                // which indexes names, and values has the same order, so this saves the value that
                // matches the picked label.
                save(field, values[which])
            }
            .showDialogWithBranding(configRepository.selectedColor)
    }

    private fun save(field: String, value: String) {
        // Sends a single field and rebinds from the callback that updateProfile runs after the
        // request.
        mViewModel.updateProfile(mapOf(field to value)) { rebind() }
    }

    private fun rebind() {
        settingsAdapter.userProfile = mViewModel.getUserProfile()
    }
}
