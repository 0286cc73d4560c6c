/*
 * Wraps UserRepository for the settings screens. Profile, config and uuid reads are direct
 * passthroughs. Device and profile requests run through safeRepositoryApiCall and report back
 * through the caller's callback.
 */
package co.quarevio.spectartv.ui.settings

import co.quarevio.spectartv.data.model.DeviceInstallation
import co.quarevio.spectartv.data.model.UserConfigData
import co.quarevio.spectartv.data.model.UserProfile
import co.quarevio.spectartv.data.model.getParentalControlList
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.ui.base.BaseViewModel

class SettingsViewModel(private val userRepository: UserRepository) : BaseViewModel() {

    val userConfigData: UserConfigData?
        get() = userRepository.userConfigData

    fun getUserProfile(): UserProfile? = userRepository.getUserProfileData()

    fun getCurrentDeviceUuid(): String = userRepository.uuid

    fun fetchDeviceList(callback: (List<DeviceInstallation>) -> Unit) {
        // A null body becomes an empty list, so the callback gets a list even when the reply has
        // no body.
        safeRepositoryApiCall({ userRepository.deviceList() }) { callback(it.body() ?: emptyList()) }
    }

    fun removeDevice(deviceId: String, callback: () -> Unit) {
        safeRepositoryApiCall({ userRepository.removeDevice(deviceId) }) { callback() }
    }

    fun activateDevice(code: String, callback: () -> Unit) {
        safeRepositoryApiCall({ userRepository.activateDevice(code) }) { callback() }
    }

    /** Saves profile fields by their JSON names; the repository stores the answered profile. */
    fun updateProfile(fields: Map<String, String>, callback: () -> Unit) {
        safeRepositoryApiCall({ userRepository.updateProfile(fields) }) { callback() }
    }

    /** adult_enable "0" means parental control on; turning it on sets the last rating of the config's list, as UserSettingsViewHolder shows. */
    fun setParentalControl(enabled: Boolean, callback: () -> Unit) {
        val fields = mutableMapOf("adult_enable" to if (enabled) "0" else "1")
        // An empty or missing rating list leaves rating out of the request. Turning parental
        // control off sends only adult_enable "1" and keeps the stored rating.
        if (enabled) userConfigData.getParentalControlList()?.lastOrNull()?.let { fields["rating"] = it }
        updateProfile(fields, callback)
    }
}
